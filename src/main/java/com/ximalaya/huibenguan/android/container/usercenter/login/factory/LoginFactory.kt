/*
 * Supplies the login strategy for a numeric login type. Type 4 gets a new WeChatLoginHandler on
 * each call, and every other type throws IllegalArgumentException naming the rejected type.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login.factory

import com.ximalaya.huibenguan.android.container.usercenter.login.wechat.WeChatLoginHandler
import com.ximalaya.ting.android.loginservice.base.StrategyFactory
import com.ximalaya.ting.android.loginservice.loginstrategy.ActivityLoginStrategy

class LoginFactory : StrategyFactory {
    override fun getStrategy(type: Int): ActivityLoginStrategy {
        return if (type == 4) {
            WeChatLoginHandler()
        } else {
            throw IllegalArgumentException("unsupported type $type")
        }
    }
}
