/*
 * Login listener whose message-resource callback does nothing, so any resource-based message is
 * dropped.
 */
package com.ximalaya.huibenguan.android.container.usercenter

import com.ximalaya.huibenguan.android.container.usercenter.login.LoginRequestCodeAdapter

class DefaultLoginListener : LoginRequestCodeAdapter() {
    override fun showMessageRes(resId: Int) {

    }
}
