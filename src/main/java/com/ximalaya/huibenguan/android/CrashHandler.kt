/*
 * Handles an uncaught exception by passing it and the thread name to UtilException, then blocking
 * three seconds, with interruption ignored.
 */
package com.ximalaya.huibenguan.android

import com.talreto.common.android.lib.exception.AbsCrashHandler
import com.talreto.common.android.lib.exception.UtilException

object CrashHandler : AbsCrashHandler() {
    override fun handleException(threadName: String, ex: Throwable) {
        UtilException.handlerThrowable("CrashHandler", threadName, ex, null, false)
        try {
            Thread.sleep(3000)
        } catch (_: InterruptedException) {
        }
    }
}
