package com.ximalaya.huibenguan.android.container.navigation.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talreto.common.android.lib.util.addTo
import com.talreto.common.android.lib.util.attemptGetResponseBody
import com.talreto.common.android.lib.util.composeForApi
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.model.info.CourseConfigBean
import com.ximalaya.huibenguan.android.model.info.CourseTradeOrderBean
import com.ximalaya.huibenguan.android.model.info.HomePageInfo
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.huibenguan.android.schema.ApiRepository
import io.reactivex.disposables.CompositeDisposable

/**
 * Data of the old dashboard: the home page (banners, courses, cash back, study router), the new
 * user course config and its order, and the current user, all through the app's API.
 */
class DashboardViewModel : ViewModel() {

    private val homePageInfo = MutableLiveData<HomePageInfo>()
    private var courseConfig: CourseConfigBean? = null
    private val disposables = CompositeDisposable()
    private val orderDisposables = CompositeDisposable()

    fun homePageInfo(): LiveData<HomePageInfo> = homePageInfo

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        orderDisposables.dispose()
    }

    /** Loads the home page into homePageInfo, telling the screen when it starts, fails or shows. */
    fun loadDashboard(
        failed: (Throwable) -> Unit = {},
        start: () -> Unit = {},
        finish: () -> Unit = {},
        success: () -> Unit = {}
    ) {
        ApiRepository.fetchHomePage()
            .attemptGetResponseBody()
            .composeForApi { start() }
            .doFinally { finish() }
            .subscribe({ info ->
                info.data?.let { homePageInfo.value = it }
                success()
            }, { failed(it) })
            .addTo(disposables)
    }

    fun requestHomePageInfo() {
        loadDashboard()
    }

    /** Stops the order and status requests still running. */
    fun release() {
        orderDisposables.clear()
    }

    fun requestCourseConfig(failed: (Throwable) -> Unit, success: (CourseConfigBean) -> Unit) {
        ApiRepository.fetchCourseConfig()
            .attemptGetResponseBody()
            .composeForApi()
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

    /** Orders the course of the loaded config; without a config the order fails. */
    fun createCourseTradeOrder(
        bind: () -> Unit,
        failed: (Throwable) -> Unit,
        success: (CourseTradeOrderBean) -> Unit
    ) {
        val config = courseConfig ?: return failed(IllegalStateException("no course config"))
        ApiRepository.createCourseTradeOrder(config.albumID)
            .attemptGetResponseBody()
            .composeForApi { bind() }
            .subscribe({ info ->
                info.data?.let(success) ?: failed(IllegalStateException("no order"))
            }, { failed(it) })
            .addTo(orderDisposables)
    }

    /** Asks once whether the course is granted; success runs only when it is. */
    fun queryCourseStatus(albumId: Long?, success: () -> Unit, failed: (Throwable) -> Unit) {
        ApiRepository.queryCourseStatus(albumId)
            .attemptGetResponseBody()
            .composeForApi()
            .subscribe({ info ->
                if (info.data?.orderStatus == true) success()
            }, { failed(it) })
            .addTo(orderDisposables)
    }

    /** Fetches the current user; isAll also reloads the home page. */
    fun requestUserInfo(isAll: Boolean, success: (UserInfo) -> Unit, failed: (Throwable) -> Unit) {
        if (isAll) requestHomePageInfo()
        ApiRepository.fetchCurrentUser()
            .attemptGetResponseBody()
            .composeForApi()
            .subscribe({ success(it) }, { failed(it) })
            .addTo(disposables)
    }

    /** Avatars of readers shown beside the read count, count of them in a random order. */
    fun getAvatarList(count: Int): List<Int> = AVATARS.shuffled().take(count)

    companion object {
        private val AVATARS = listOf(
            R.drawable.dashboard_avatar_1, R.drawable.dashboard_avatar_2, R.drawable.dashboard_avatar_3,
            R.drawable.dashboard_avatar_4, R.drawable.dashboard_avatar_5, R.drawable.dashboard_avatar_6
        )
    }
}
