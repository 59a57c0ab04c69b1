/*
 * Retry policy for RxJava 2 retryWhen on an Observable, resubscribing after a linearly growing
 * delay on the Android main thread. Unlike the Flowable variant, it never retries WKApiException
 * or its subclasses, including WKTokenExpiredException.
 */
package com.talreto.common.android.lib.network

import com.talreto.common.android.lib.exception.WKApiException
import com.talreto.common.android.lib.exception.WKIgnoreException
import com.talreto.common.android.lib.util.UtilLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

/**
 * RxJava2的observable Retry
 */
class DefaultObservableRetryWithDelay(
    private val maxRetries: Int,
    private val retryDelayMillis: Int,
    private val tag: String
) :
    Function<Observable<Throwable>, Observable<*>> {
    /**
     * Never reset, so one instance counts retries for a single chain only.
     */
    private var retryCount = 0

    override fun apply(attempts: Observable<Throwable>): Observable<*> {

        return attempts
            .flatMap { throwable ->
                UtilLog.d(
                    "DefaultObservableRetryWithDelay",
                    tag,
                    retryCount,
                    maxRetries,
                    retryDelayMillis,
                    throwable
                )
                (throwable as java.lang.Throwable).printStackTrace()
                // Because && short-circuits, the counter increments only when both type checks
                // pass. Example: maxRetries 2 and delay 1000 give waits of 1000 and 2000 ms, then
                // the third error propagates.
                if (throwable is WKApiException == false
                    && throwable is WKIgnoreException == false
                    && retryCount++ < maxRetries
                ) {
                    // When this Observable calls onNext, the original Observable will be retried (i.e. re-subscribed)
                    Observable.timer(
                        (retryDelayMillis * retryCount).toLong(),
                        TimeUnit.MILLISECONDS
                    ).observeOn(AndroidSchedulers.mainThread())
                } else {
                    // Rethrowing the error ends retryWhen and sends the throwable to the
                    // subscriber.
                    Observable.error<Throwable>(throwable)
                }
            }
    }
}
