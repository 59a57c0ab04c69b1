/*
 * Records on MainApplication whether the one-key login SDK finished initialising, and logs each
 * outcome.
 */
package com.ximalaya.huibenguan.android

import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.ting.android.quicklogin.LoginCallback

class QuickLoginInitCallback: LoginCallback {

    override fun onSuccess() {
        // One-key login is offered only once its SDK is ready.
        MainApplication.setInitDone(true)
        UtilLog.d("Application", "一键登录初始化成功")
    }

    override fun onFailure(i: Int, message: String) {
        // A failure clears the flag, so a later failure overrides an earlier success.
        MainApplication.setInitDone(false)
        UtilLog.d("Application", "一键登录初始化失败 code=$i  message=$message")
    }
}
