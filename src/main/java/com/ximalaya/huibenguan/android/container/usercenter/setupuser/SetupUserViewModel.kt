/*
 * Holds the state of the user setup form as LiveData and talks to the API through Rx chains.
 * loadUserInfo saves the form. On success it reloads the current user into StoreManager and can
 * send the hosting SetupUserActivity to navigation, using the classmate flag from homePageInfo.
 * fetchHomePageInfo fills that field, so it needs to succeed before the save for the flag to be
 * read. reportDeviceInfo sends device details on its own.
 */
package com.ximalaya.huibenguan.android.container.usercenter.setupuser

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talreto.common.android.lib.network.ResponseInfo
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.addTo
import com.talreto.common.android.lib.util.attemptGetResponseBody
import com.talreto.common.android.lib.util.composeForApi
import com.google.gson.JsonObject
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.HomePageInfo
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.huibenguan.android.schema.ApiRepository
import com.ximalaya.ting.kid.domain.model.account.Account
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class SetupUserViewModel : ViewModel() {
    companion object {
        private const val TAG = "SetupUserViewModel"
    }

    /**
     * Holds the subscriptions that reportDeviceInfo and fetchHomePageInfo add in doOnSubscribe;
     * onCleared disposes all of them.
     */
    private val disposables = CompositeDisposable()
    /**
     * These are the form fields the UI observes; loadUserInfo reads their current values when
     * saving.
     */
    var nickname: MutableLiveData<String> = MutableLiveData()
    var school: MutableLiveData<String> = MutableLiveData()
    var grade: MutableLiveData<String> = MutableLiveData()
    /**
     * Set by fetchHomePageInfo. While it is null, loadUserInfo treats hasClassmate as false.
     */
    var homePageInfo: HomePageInfo? = null

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    @JvmName("getNicknameValue") fun getNickname(): MutableLiveData<String> {
        return nickname
    }

    @JvmName("getSchoolValue") fun getSchool(): MutableLiveData<String> {
        return school
    }

    @JvmName("getGradeValue") fun getGrade(): MutableLiveData<String> {
        return grade
    }

    @JvmName("getHomePageInfoValue") fun getHomePageInfo(): HomePageInfo? {
        return homePageInfo
    }

    /**
     * Skips null and unchanged values, so setting the same nickname again does not notify
     * observers.
     */
    fun setNickname(nickname: String?) {
        if (nickname != null && nickname != this.nickname.value) {
            this.nickname.value = nickname
        }
    }

    /**
     * Unlike setNickname, this sets an unchanged value too and notifies again. It uses setValue,
     * so it must run on the main thread.
     */
    fun setSchool(school: String?) {
        if (school != null) {
            this.school.value = school
        }
    }

    /**
     * Works from any thread. On the main looper the value is set at once; elsewhere postValue
     * delivers it later on the main thread, so an immediate read from the background thread can
     * still see the old value.
     */
    fun setGrade(grade: String?) {
        if (grade != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                this.grade.value = grade
            } else {
                this.grade.postValue(grade)
            }
        }
    }

    /**
     * Reloads the current user and stores it in StoreManager's shared user info; it runs after a
     * successful save.
     */
    private fun fetchUserInfo() {
        ApiRepository.fetchCurrentUser()
            .attemptGetResponseBody()
            .composeForApi()
            .doOnNext { userInfo: UserInfo -> logUserInfo(userInfo) }
            .doOnError { throwable: Throwable -> logUserInfoError(throwable) }
            .doOnComplete { onUserInfoComplete() }
            .subscribe()
    }

    private fun logUserInfo(userInfo: UserInfo) {
        UtilLog.d("SetupUserFragment", "-----getUserInfo $userInfo")
        StoreManager.userInfo().value = userInfo
    }

    private fun logUserInfoError(throwable: Throwable) {
        UtilLog.e("SetupUserFragment", throwable)
    }

    private fun onUserInfoComplete() {
    }

    /**
     * Sends school, nickname and grade, with missing values sent as empty strings. When
     * needGoToHome is true and activity is non-null, navigation follows a successful save;
     * activity must then be a SetupUserActivity or the cast throws.
     */
    fun loadUserInfo(needGoToHome: Boolean, activity: Activity?) {
        ApiRepository.updateUserInfo(
            school.value.orEmpty(),
            nickname.value.orEmpty(),
            grade.value.orEmpty()
        )
            .attemptGetResponseBody()
            .composeForApi()
            .doOnNext { result: JsonObject ->
                onUserInfoSaved(needGoToHome, activity, result)
            }
            .doOnError { throwable: Throwable -> logUserInfoError(throwable) }
            .doOnComplete { onSetupComplete() }
            .subscribe()
    }

    private fun onUserInfoSaved(needGoToHome: Boolean, activity: Activity?, result: JsonObject) {
        UtilLog.d("SetupUserFragment", "-----getUserInfo $result")
        // The reload runs as its own subscription and is not awaited, so navigation below can
        // start before StoreManager holds the new user.
        fetchUserInfo()
        if (needGoToHome && activity != null) {
            val hasClassmate: Boolean =
                homePageInfo?.routerDistributionDto?.hasClassmate ?: false
            (activity as SetupUserActivity).goToNavigation(hasClassmate)
        }
    }

    private fun onSetupComplete() {
    }

    /**
     * Uploads the current account id, a fixed version string, the device brand and model, and the
     * platform name. With no current account, an empty id is sent.
     */
    fun reportDeviceInfo() {
        val account: Account? =
            MainApplication.instance.getDomainManager().getAccountService().getCurrentAccount()
        val id: String = if (account == null) "" else account.id.toString()
        ApiRepository.uploadUserLog(
            id,
            "1.5.4",
            android.os.Build.BRAND + " " + android.os.Build.MODEL,
            "Android"
        )
            .attemptGetResponseBody()
            .composeForApi()
            .doOnNext { result: JsonObject -> logDeviceReport(result) }
            .doOnError { throwable: Throwable -> logDeviceReportError(throwable) }
            .doOnSubscribe { disposable: Disposable ->
                bindUserInfoDisposable(disposable)
            }
            .subscribe()
    }

    private fun logDeviceReport(result: JsonObject) {
        UtilLog.d(TAG, "------onNext $result")
    }

    private fun logDeviceReportError(throwable: Throwable) {
        UtilLog.e(TAG, "----onError $throwable")
    }

    private fun bindUserInfoDisposable(disposable: Disposable) {
        disposable.addTo(disposables)
    }

    /**
     * Loads the home page data into homePageInfo. A failed request leaves the previous value,
     * which stays null until one call succeeds.
     */
    fun fetchHomePageInfo() {
        ApiRepository.fetchHomePage()
            .attemptGetResponseBody()
            .composeForApi()
            .doOnNext { responseInfo: ResponseInfo<HomePageInfo> -> storeHomePageInfo(responseInfo) }
            .doOnError { throwable: Throwable -> logHomePageError(throwable) }
            .doOnSubscribe { disposable: Disposable ->
                bindHomePageDisposable(disposable)
            }
            .doOnComplete { onHomePageComplete() }
            .subscribe()
    }

    private fun storeHomePageInfo(responseInfo: ResponseInfo<HomePageInfo>) {
        // A response with null data makes this cast throw inside doOnNext, which ends the stream
        // with an error.
        homePageInfo = responseInfo.data as HomePageInfo
    }

    private fun logHomePageError(throwable: Throwable) {
    }

    private fun bindHomePageDisposable(disposable: Disposable) {
        disposable.addTo(disposables)
    }

    private fun onHomePageComplete() {
    }
}
