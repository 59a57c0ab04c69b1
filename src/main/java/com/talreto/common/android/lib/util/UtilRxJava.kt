package com.talreto.common.android.lib.util

import android.view.View
import com.binding.rx.view.ViewClickObservable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

object UtilRxJava {
    fun setOnClickThrottleFirst(
        v: View,
        compositeDisposables: CompositeDisposable,
        onClick: (View) -> Unit,
        time: Long = 1000
    ) {
        // With time 1000, clicks at 0, 400 and 1200 ms run onClick at 0 and 1200.
        ViewClickObservable.clicks(v)
            .throttleFirst(time, TimeUnit.MILLISECONDS)
            .doOnSubscribe {
                compositeDisposables.a(it)
            }
            .doOnNext {
                UtilLog.d("setOnClickThrottleFirst","-----onClick")
                onClick.invoke(v)
            }
            .subscribe()
    }

    fun debounce(
        v: View,
        onClick: (View) -> Unit,
        time: Long = 1000
    ) {
        // onClick runs only after time ms pass without another click, and it runs on RxJava's
        // computation thread.
        ViewClickObservable.clicks(v)
            .debounce(time, TimeUnit.MILLISECONDS)
            .doOnNext {
                UtilLog.d("debounce","-----onClick")
                onClick.invoke(v)
            }
            .subscribe()
    }
}
