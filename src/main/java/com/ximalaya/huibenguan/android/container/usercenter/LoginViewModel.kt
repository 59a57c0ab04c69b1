/*
 * Holds the login screen's user-info fetch and a 60-second resend countdown. requestUserInfo
 * subscribes once to the current-user request, writes each received UserInfo into StoreManager's
 * shared user-info holder, and logs and toasts on failure. countDown runs a coroutine loop that
 * publishes the remaining seconds through countDownSeconds until zero or until stopCountDown
 * clears the shared counting flag. The flag is checked at the top of each loop pass, so stopping
 * takes effect within about one second.
 */
package com.ximalaya.huibenguan.android.container.usercenter

import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilResource
import com.talreto.common.android.lib.util.attemptGetResponseBody
import com.talreto.common.android.lib.util.composeForApi
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.huibenguan.android.schema.ApiRepository
import com.ximalaya.huibenguan.android.tool.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginViewModel : ViewModel() {
    private var userNameLiveData = MutableLiveData<String>()
    private var tokenLiveData = MutableLiveData<String>()
    private var phoneLiveData = MutableLiveData<String>()
    private val countDownLiveData = MutableLiveData<Int>()
    /**
     * Read-only view of countDownLiveData for observers; only countDown writes to it.
     */
    val countDownSeconds: LiveData<Int> get() = countDownLiveData
    /**
     * Shared by countDown's loop and stopCountDown.
     */
    private var counting: Boolean = false

    fun requestUserInfo() {
        ApiRepository.fetchCurrentUser()
            .attemptGetResponseBody()
            .composeForApi()
            .doOnNext {
                storeUserInfo(it)
            }
            .doOnError {
                handleUserInfoError(it)
            }
            .doOnComplete {
                onCountDownEnd()
            }
            .subscribe()
    }

    private fun storeUserInfo(it: UserInfo) {
        UtilLog.d("SetupUserFragment", "-----getUserInfo $it")
        StoreManager.userInfo().value = it
    }

    private fun handleUserInfoError(it: Throwable) {
        UtilLog.e("SetupUserFragment", it)
        showToast(
            UtilResource.getString(R.string.login_user_info_failed),
            MainApplication.instance
        )
    }

    fun stopCountDown() {
        counting = false
    }

    // 60 秒倒计时，每秒更新一次剩余秒数
    fun countDown() {
        counting = true
        viewModelScope.launch {
            // Whole seconds since boot. Truncation can make the first drop come early: starting at
            // 1000.9 s gives clickTime 1000, and a pass at 1005.2 s gives 60 - 5 = 55.
            val clickTime = SystemClock.uptimeMillis() / 1000
            withContext(Dispatchers.IO) {
                do {
                    if (!counting) break
                    // Counts from the start time, not from the number of passes, so a slow delay
                    // skips values instead of falling behind.
                    val down = 60 - (SystemClock.uptimeMillis() / 1000 - clickTime)
                    withContext(Dispatchers.Main) {
                        // LiveData.value may only be set on the main thread, so each value is
                        // switched back to Main.
                        countDownLiveData.value = down.toInt()
                    }
                    // Zero, or a negative value after a late wake-up, is published once before the
                    // loop ends.
                    if (down <= 0)
                        break
                    delay(1000)
                } while (true)
            }
        }
    }

    private fun onCountDownEnd() {

    }

}
