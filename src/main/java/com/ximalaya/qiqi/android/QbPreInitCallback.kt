/*
 * Logs the two QbSdk init callbacks from initX5Environment to KidLog, the view callback together
 * with its isX5Core flag.
 */
package com.ximalaya.qiqi.android

import com.tencent.smtt.sdk.QbSdk
import com.ximalaya.ting.kid.baseutils.KidLog

internal class QbPreInitCallback : QbSdk.PreInitCallback {
    override fun onCoreInitFinished() {
        KidLog.info("QbSdk", "onCoreInitFinished")
    }

    override fun onViewInitFinished(isX5Core: Boolean) {
        KidLog.info("QbSdk", "onViewInitFinished:$isX5Core")
    }
}
