/*
 * Receives QuickLoginManager's init result and stores it in MainApplication's quick-login flag:
 * true on success, false on failure, with the code and message logged.
 */
package com.ximalaya.qiqi.android

import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.ting.android.quicklogin.QuickLoginInitCallback

internal class QuickLoginCallback : QuickLoginInitCallback {
    override fun onSuccess() {
        MainApplication.setQuickLoginReady(true)
        UtilLog.d("Application", "一键登录初始化成功")
    }

    override fun onFailure(code: Int, message: String) {
        MainApplication.setQuickLoginReady(false)
        UtilLog.d("Application", "一键登录初始化失败 code=$code  message=$message")
    }
}
