package com.ximalaya.huibenguan.android.container.usercenter.setupuser

import androidx.lifecycle.ViewModel
import com.talreto.common.android.lib.util.addTo
import com.talreto.common.android.lib.util.attemptGetResponseBody
import com.talreto.common.android.lib.util.composeForApi
import com.ximalaya.huibenguan.android.model.info.CourseConfigBean
import com.ximalaya.huibenguan.android.model.info.CourseTradeOrderBean
import com.ximalaya.huibenguan.android.schema.ApiRepository
import io.reactivex.disposables.CompositeDisposable

/**
 * The first-run course offer: loads the new user course config, orders it and polls the order.
 */
class FirstMeetingRecommendViewModel : ViewModel() {

    private var courseConfig: CourseConfigBean? = null
    private val disposables = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    fun loadData(start: () -> Unit, failed: (Throwable) -> Unit, success: (CourseConfigBean) -> Unit) {
        ApiRepository.fetchCourseConfig()
            .attemptGetResponseBody()
            .composeForApi { start() }
            .subscribe({ info ->
                val config = info.data
                if (config == null) {
                    failed(IllegalStateException("no course config"))
                } else {
                    courseConfig = config
                    success(config)
                }
            }, { failed(it) })
            .addTo(disposables)
    }

    /** Orders the loaded course; without a loaded config the order fails. */
    fun purchase(start: () -> Unit, failed: (Throwable) -> Unit, success: (CourseTradeOrderBean) -> Unit) {
        val config = courseConfig ?: return failed(IllegalStateException("no course config"))
        ApiRepository.createCourseTradeOrder(config.albumID)
            .attemptGetResponseBody()
            .composeForApi { start() }
            .subscribe({ info ->
                info.data?.let(success) ?: failed(IllegalStateException("no order"))
            }, { failed(it) })
            .addTo(disposables)
    }

    /** Asks once whether the course is granted; success runs only when it is. */
    fun polling(albumId: Long?, success: () -> Unit, failed: (Throwable) -> Unit) {
        ApiRepository.queryCourseStatus(albumId)
            .attemptGetResponseBody()
            .composeForApi()
            .subscribe({ info ->
                if (info.data?.orderStatus == true) success()
            }, { failed(it) })
            .addTo(disposables)
    }
}
