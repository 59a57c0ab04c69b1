/*
 * Installed by onCreate as RxJava's global error handler: each undeliverable throwable is logged,
 * its stack printed and passed to UtilException.handlerThrowable; nothing is rethrown.
 */
package com.ximalaya.qiqi.android

import com.talreto.common.android.lib.exception.UtilException
import com.talreto.common.android.lib.util.UtilLog

import io.reactivex.functions.Consumer

internal object RxErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        handleError(throwable)
    }

    fun handleError(throwable: Throwable) {
        UtilLog.e("TAG", "RxJavaPlugins handleError")
        throwable.printStackTrace()
        UtilException.handlerThrowable("Source", "RxJavaPlugins.ErrorHandler", throwable)
    }
}
