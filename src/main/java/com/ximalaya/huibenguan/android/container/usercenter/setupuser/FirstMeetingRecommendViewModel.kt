/*
 * Runs the recommend page's purchase flow as three RxJava requests. loadData fetches and stores
 * the course config, purchase orders that stored config, and polling asks once whether the course
 * is granted, leaving any repeat to the caller. Callbacks take no arguments, so a missing body and
 * a failed request look the same to the caller. Every subscription joins disposables, which
 * onCleared disposes.
 */
package com.ximalaya.huibenguan.android.container.usercenter.setupuser

import androidx.lifecycle.ViewModel
import com.talreto.common.android.lib.network.ResponseInfo
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.addTo
import com.talreto.common.android.lib.util.attemptGetResponseBody
import com.talreto.common.android.lib.util.composeForApi
import com.ximalaya.huibenguan.android.model.info.CourseConfigBean
import com.ximalaya.huibenguan.android.model.info.CourseTradeOrderBean
import com.ximalaya.huibenguan.android.schema.ApiRepository
import io.reactivex.disposables.CompositeDisposable

/**
 * The recommend page's course: its config, the order of that course, and the order's status.
 */
class FirstMeetingRecommendViewModel : ViewModel() {
    companion object {
        private const val TAG = "FirstMeetingRecommendViewModel"
    }

    private val disposables = CompositeDisposable()
    /** The config loadData delivered last; purchase orders this course. */
    var courseConfig: CourseConfigBean? = null

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    fun loadData(start: () -> Unit, failed: () -> Unit, success: (CourseConfigBean) -> Unit) {
        ApiRepository.fetchCourseConfig()
            .attemptGetResponseBody()
            .composeForApi { start() }
            .subscribe({ responseInfo: ResponseInfo<CourseConfigBean> ->
                val config = responseInfo.data
                // A response without data counts as a failure and keeps the earlier courseConfig.
                if (config == null) {
                    failed()
                } else {
                    // The config is stored before success runs, so a purchase started from success
                    // orders this config.
                    courseConfig = config
                    success(config)
                }
            }, { throwable: Throwable ->
                UtilLog.e(TAG, throwable)
                failed()
            })
            .addTo(disposables)
    }

    /**
     * Orders the course loadData delivered; without one there is nothing to order and failed is
     * called.
     */
    fun purchase(start: () -> Unit, failed: () -> Unit, success: (CourseTradeOrderBean) -> Unit) {
        // Copied to a local so the null check still holds for the request even if the public var
        // changes.
        val config = courseConfig
        if (config == null) {
            failed()
            return
        }
        ApiRepository.createCourseTradeOrder(config)
            .attemptGetResponseBody()
            .composeForApi { start() }
            .subscribe({ responseInfo: ResponseInfo<CourseTradeOrderBean> ->
                val order = responseInfo.data
                if (order == null) failed() else success(order)
            }, { throwable: Throwable ->
                UtilLog.e(TAG, throwable)
                failed()
            })
            .addTo(disposables)
    }

    /**
     * One status query: success once the course is granted (orderStatus true), failed while it is
     * not or when the query fails (the server answers 404 while there is no order).
     */
    fun polling(albumID: Long?, success: () -> Unit, failed: () -> Unit) {
        // Each call sends one query. Calling again while one is pending adds a second subscription
        // to disposables.
        ApiRepository.queryCourseStatus(albumID)
            .attemptGetResponseBody()
            .composeForApi()
            .subscribe({ responseInfo: ResponseInfo<CourseTradeOrderBean> ->
                if (responseInfo.data?.orderStatus == true) success() else failed()
            }, { throwable: Throwable ->
                UtilLog.e(TAG, throwable)
                // Failures are logged, but the caller only learns that the course is not granted
                // yet.
                failed()
            })
            .addTo(disposables)
    }
}
