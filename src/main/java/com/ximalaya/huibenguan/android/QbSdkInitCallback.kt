/*
 * Logs both browser-kernel initialisation callbacks under the QbSdk tag.
 */
package com.ximalaya.huibenguan.android

import com.tencent.smtt.sdk.QbSdk
import com.ximalaya.ting.kid.baseutils.Logger2

class QbSdkInitCallback: QbSdk.PreInitCallback {
    override fun onCoreInitFinished() {
        Logger2.log("QbSdk", "onCoreInitFinished")
    }

    override fun onViewInitFinished(arg0: Boolean) {
        // The boolean is only logged, and neither value changes any state.
        Logger2.log("QbSdk", "onViewInitFinished:${arg0}")
    }
}
