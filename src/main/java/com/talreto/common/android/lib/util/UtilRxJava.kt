/*
 * RxJava helpers for click filtering and for network call chains. The click helpers turn view
 * clicks into streams with RxBinding and either keep the first click per window or the last click
 * after a quiet period. The extension functions on Single and Observable put work on the io
 * scheduler and results on the main thread. They also turn Retrofit Responses into bodies or typed
 * exceptions, attach retry handlers built by UtilNetwork, and register disposables.
 */
package com.talreto.common.android.lib.util

import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import com.talreto.common.android.lib.exception.WKApiException
import com.talreto.common.android.lib.exception.WKApiRetryException
import com.talreto.common.android.lib.exception.WKTokenExpiredException
import com.talreto.common.android.lib.network.ResponseInfo
import com.talreto.common.android.lib.network.UtilNetwork
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import retrofit2.Response

object UtilRxJava {
    fun setOnClickThrottleFirst(
        v: View,
        compositeDisposables: CompositeDisposable,
        onClick: (View) -> Unit,
        time: Long = 1000
    ) {
        // The first click in each window of time ms passes and later ones in that window are
        // dropped. Example, with time 1000: clicks at 0, 300 and 1200 ms run onClick at 0 and
        // 1200. Because the subscription goes into compositeDisposables, clearing that collection
        // stops the listening.
        RxView.clicks(v)
            .throttleFirst(time, TimeUnit.MILLISECONDS)
            .doOnSubscribe {
                compositeDisposables.add(it)
            }
            .doOnNext {
                UtilLog.d("setOnClickThrottleFirst","-----onClick")
                onClick.invoke(v)
            }
            .subscribe()
    }

    /**
     * Example, with time 1000: clicks at 0, 500 and 2000 ms run onClick at 1500 and 3000. The
     * subscription is not returned or stored.
     */
    fun debounce(
        v: View,
        onClick: (View) -> Unit,
        time: Long = 1000
    ) {
        // onClick runs only after time ms pass without another click, and it runs on the main
        // thread.
        RxView.clicks(v)
            .debounce(time, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                UtilLog.d("debounce","-----onClick")
                onClick.invoke(v)
            }
            .subscribe()
    }
}

/**
 * Rxjava常用扩展方法
 */

fun <T> Single<T>.composeForApi(doOnSubscribe: () -> Unit = {}): Single<T> {
    // The first subscribeOn puts the source on io. The second makes the subscription step, and so
    // doOnSubscribe, run on the main thread. observeOn then delivers results on main.
    return this
        .subscribeOn(Schedulers.io())
        .doOnSubscribe { doOnSubscribe() }
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
}

fun <T> Single<Response<T>>.attemptGetResponseBody(): Single<T> {
    return this
        .map {
            if (it.isSuccessful) {
                it.body() ?: throw WKApiException(errMsg = "response.body() is null")
            } else {
                val errBodyString = it.errorBody()?.string()
                    ?: throw WKApiException(errMsg = "response.errorBody() is null")

                val responseCode = it.code()
                val errorMsg = UtilNetwork.getErrorMsg(responseCode, errBodyString)
                if (responseCode == 401) {
                    throw WKTokenExpiredException(responseCode, errorMsg)
                } else {
                    throw WKApiException(responseCode, errorMsg, UtilNetwork.getErrorCode(errBodyString))
                }
            }
        }
}

fun <T> Single<T>.retryWhenError(tag: String? = null, retryCount: Int = 3, retryDelay: Int = 1000, isAutoGetToken: Boolean = true): Single<T> {
    // A null tag becomes "". The Single version defaults to 3 retries, the Observable version to
    // 1.
    return this.retryWhen(UtilNetwork.generateFlowableRetryWhenHandler(tag.orEmpty(), retryCount, retryDelay, isAutoGetToken))
}

fun <T> Observable<T>.composeForApi(doOnSubscribe: () -> Unit = {}): Observable<T> {
    return this
        .subscribeOn(Schedulers.io())
        .doOnSubscribe { doOnSubscribe() }
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
}

fun <T> Observable<Response<T>>.attemptGetResponseBody(errTitle: String? = null): Observable<T> {
    return this
        .map {
            UtilLog.d("UtilRxJava", "-----attemptGetResponse $it")
            // Unlike the Single version, errTitle is carried as subMsg. A ResponseInfo body is
            // also checked for an error even when HTTP succeeded.
            if (it.isSuccessful) {
                val result = it.body() ?: throw WKApiException(errMsg = "response.body() is null", subMsg = errTitle)

                if (result is ResponseInfo<*>) {
                    UtilLog.d("UtilRxJava", "-----errorInfo ${result.error}")
                    // A null error passes the body through. Code 2046 raises WKApiRetryException,
                    // and NotLoginError raises WKTokenExpiredException. LoginWithoutVerifyError
                    // throws nothing, so the body is still returned. Every other code raises
                    // WKApiException with the error code as subCode.
                    result.error?.let { errorInfo ->
                        if (errorInfo.code == 2046) {
                            throw WKApiRetryException(result.statusCode, errorInfo.message)
                        } else if (errorInfo.code == UtilNetwork.FineLibErrorCode.NotLoginError.code) {
                            // 未登录的返回
                            throw WKTokenExpiredException(errCode = result.statusCode, errMsg = errorInfo.message)
                        } else if (errorInfo.code == UtilNetwork.FineLibErrorCode.LoginWithoutVerifyError.code) {
                            // 登录，但是未完成二次验证
                        } else {
                            throw WKApiException(errCode = result.statusCode, errMsg = errorInfo.message, subCode = errorInfo.code)
                        }
                    }
                    result
                } else {
                    result
                }
            } else {
                val errBodyString = it.errorBody()?.string()
                    ?: throw WKApiException(errMsg = "response.errorBody() is null", subMsg = errTitle)

                val responseCode = it.code()
                val errorMsg = UtilNetwork.getErrorMsg(responseCode, errBodyString)
                if (responseCode == 401) {
                    throw WKTokenExpiredException(responseCode, errorMsg)
                } else {
                    throw WKApiException(responseCode, errorMsg, UtilNetwork.getErrorCode(errBodyString), errTitle)
                }
            }
        }
}

fun <T> Observable<T>.retryWhenError(tag: String? = null, retryCount: Int = 1, retryDelay: Int = 1000, isAutoGetToken: Boolean = true): Observable<T> {
    return this.retryWhen(UtilNetwork.generateObservableRetryWhenHandler(tag.orEmpty(), retryCount, retryDelay, isAutoGetToken))
}

/**
 * 不管订阅什么数据，都不处理
 * 简写RxJava subscribe方法，一般用于调用某个方法，但是不关心返回值的用法
 */
fun <T> Observable<T>.subscribeEmpty(): Disposable {
    // An onError is supplied, so errors are dropped here instead of reaching RxJava's global error
    // handler.
    return subscribe({}, {}, {})
}

/**
 * 将订阅事件添加到[CompositeDisposable]集合中
 */
fun Disposable.addTo(compositeDisposable: CompositeDisposable) {
    // If the composite is already disposed, RxJava disposes this Disposable at once.
    compositeDisposable.add(this)
}
