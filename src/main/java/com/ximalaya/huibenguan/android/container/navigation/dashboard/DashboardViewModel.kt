/*
 * Wraps the dashboard's ApiRepository calls in RxJava chains that deliver results through doOnNext
 * and doOnError, with subscribe() given no handlers. Ordinary requests join disposables, while
 * course status polls join a separate statusQueries. That way release can stop the polls alone and
 * leave the other requests running; onCleared disposes both. requestCourseConfig must succeed
 * before createCourseTradeOrder, because the order is placed for the courseConfig it stores.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talreto.common.android.lib.exception.WKApiException
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.addTo
import com.talreto.common.android.lib.util.attemptGetResponseBody
import com.talreto.common.android.lib.util.composeForApi
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.CourseConfigBean
import com.ximalaya.huibenguan.android.model.info.CourseTradeOrderBean
import com.ximalaya.huibenguan.android.model.info.HomePageInfo
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.huibenguan.android.schema.ApiRepository
import io.reactivex.disposables.CompositeDisposable

/**
 * Data of the old dashboard: home page info, the free course's config, its order and status, and
 * the current user. Callbacks run on the main thread.
 */
class DashboardViewModel : ViewModel() {
    companion object {
        private const val TAG = "DashboardViewModel"
        /**
         * Holds a single drawable, so getAvatarList returns it n times.
         */
        private val AVATARS = listOf(R.drawable.svg_mine_avatar)
    }

    private val disposables = CompositeDisposable()
    /** The course status polls, which release() stops. */
    private val statusQueries = CompositeDisposable()
    private val homePageInfo = MutableLiveData<HomePageInfo>()
    /** The last course config loaded; an order is placed for it. */
    private var courseConfig: CourseConfigBean? = null

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        statusQueries.dispose()
    }

    fun homePageInfo(): LiveData<HomePageInfo> = homePageInfo

    /** Loads the home page info; start runs on subscribe and finish once the load ends either way. */
    fun loadDashboard(
        failed: (Throwable) -> Unit,
        start: () -> Unit = {},
        finish: () -> Unit = {},
        success: () -> Unit
    ) {
        // finish is chained through doFinally, so it also runs when onCleared disposes the
        // request.
        ApiRepository.fetchHomePage()
            .attemptGetResponseBody()
            .composeForApi(start)
            .doOnNext {
                // A response with no data keeps the last home page info in place but still counts
                // as success.
                it.data?.let { data -> homePageInfo.value = data }
                success()
            }
            .doOnError {
                UtilLog.e(TAG, it)
                failed(it)
            }
            .doFinally { finish() }
            .subscribe()
            .addTo(disposables)
    }

    /** Refreshes homePageInfo; a failure keeps the info shown. */
    fun requestHomePageInfo() = loadDashboard(failed = {}, success = {})

    /**
     * On success, the config is stored in courseConfig before it is handed on. A body without data
     * becomes a WKApiException, so failed receives it instead of success.
     */
    fun requestCourseConfig(failed: (Throwable) -> Unit, success: (CourseConfigBean) -> Unit) {
        ApiRepository.fetchCourseConfig()
            .attemptGetResponseBody()
            .map { it.data ?: throw WKApiException(errMsg = "no course config") }
            .composeForApi()
            .doOnNext {
                courseConfig = it
                success(it)
            }
            .doOnError {
                UtilLog.e(TAG, it)
                failed(it)
            }
            .subscribe()
            .addTo(disposables)
    }

    /** Orders the course of the last loaded config; bind runs when the order is sent. */
    fun createCourseTradeOrder(
        bind: () -> Unit,
        failed: (Throwable) -> Unit,
        success: (CourseTradeOrderBean) -> Unit
    ) {
        // Without a loaded config, failed is called at once and no request is sent. For example,
        // calling this before requestCourseConfig has succeeded ends here.
        val config = courseConfig ?: return failed(WKApiException(errMsg = "no course config"))
        ApiRepository.createCourseTradeOrder(config)
            .attemptGetResponseBody()
            .map { it.data ?: throw WKApiException(errMsg = "no course order") }
            .composeForApi(bind)
            .doOnNext { success(it) }
            .doOnError {
                UtilLog.e(TAG, it)
                failed(it)
            }
            .subscribe()
            .addTo(disposables)
    }

    /** success runs only once the course is granted (orderStatus true); no order yet is a failure. */
    fun queryCourseStatus(
        albumID: Long?,
        success: (CourseTradeOrderBean) -> Unit,
        failed: (Throwable) -> Unit
    ) {
        ApiRepository.queryCourseStatus(albumID)
            .attemptGetResponseBody()
            .composeForApi()
            .doOnNext { info -> info.data?.takeIf { it.orderStatus == true }?.let(success) }
            .doOnError { failed(it) }
            .subscribe()
            .addTo(statusQueries)
    }

    /** n avatars of readers for the course entry, the bundled ones in turn. */
    fun getAvatarList(n: Int): List<Int> = List(n) { AVATARS[it % AVATARS.size] }

    /** isAll also keeps the user in StoreManager; otherwise only success gets it. */
    fun requestUserInfo(isAll: Boolean, success: (UserInfo) -> Unit, failed: (Throwable) -> Unit) {
        ApiRepository.fetchCurrentUser()
            .attemptGetResponseBody()
            .composeForApi()
            .doOnNext {
                // Only when isAll is true is the shared StoreManager user replaced, and that
                // happens before success runs.
                if (isAll) {
                    StoreManager.userInfo().value = it
                }
                success(it)
            }
            .doOnError { failed(it) }
            .subscribe()
            .addTo(disposables)
    }

    /** Stops the course status polls still under way. */
    fun release() {
        // Unlike dispose, clear leaves statusQueries usable, so later queryCourseStatus calls
        // still run.
        statusQueries.clear()
    }
}
