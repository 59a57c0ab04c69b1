/*
 * Retry policy for RxJava 2 retryWhen on a Flowable. Each upstream error is logged, then either
 * schedules a resubscription after a delay that grows linearly with the attempt count, or ends the
 * stream with that error.
 */
package com.talreto.common.android.lib.network

import com.talreto.common.android.lib.exception.WKIgnoreException
import com.talreto.common.android.lib.util.UtilLog
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

/**
 * RxJava2的flowable Retry
 */
class DefaultFlowableRetryWithDelay(
    private val maxRetries: Int,
    private val retryDelayMillis: Int,
    private val tag: String
) : Function<Flowable<Throwable>, Flowable<*>> {
    /**
     * Shared across all attempts and never reset, so each instance serves only one retryWhen
     * chain.
     */
    private var retryCount = 0

    override fun apply(attempts: Flowable<Throwable>): Flowable<*> {
        return attempts.flatMap { throwable ->
            UtilLog.d(
                "DefaultFlowableRetryWithDelay",
                tag,
                retryCount,
                maxRetries,
                retryDelayMillis,
                throwable
            )
            (throwable as java.lang.Throwable).printStackTrace()
            // WKIgnoreException is never retried. The post-increment compares the old count: with
            // maxRetries 3 and delay 500, retries wait 500, 1000 and 1500 ms, then the fourth
            // error passes on. The timer emits on the main thread, so resubscription starts there.
            if (throwable is WKIgnoreException == false && retryCount++ < maxRetries) {
                // When this Observable calls onNext, the original Observable will be retried (i.e. re-subscribed)
                Flowable.timer(
                    (retryDelayMillis * retryCount).toLong(),
                    TimeUnit.MILLISECONDS
                ).observeOn(AndroidSchedulers.mainThread())
            } else {
                // Emitting the error ends the retry chain and delivers the throwable downstream.
                Flowable.error<Throwable>(throwable)
            }
        }
    }
}
