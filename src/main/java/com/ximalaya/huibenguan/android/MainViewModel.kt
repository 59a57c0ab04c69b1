/*
 * Fetches the current user through ApiRepository. On success the UserInfo goes to the caller's
 * callback and is then published to StoreManager; on error it is only logged. Every subscription
 * is tracked in a CompositeDisposable that is cleared together with the ViewModel.
 */
package com.ximalaya.huibenguan.android

import androidx.lifecycle.ViewModel
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.addTo
import com.talreto.common.android.lib.util.attemptGetResponseBody
import com.talreto.common.android.lib.util.composeForApi
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.huibenguan.android.schema.ApiRepository
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class MainViewModel : ViewModel() {
    private val disposables = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        // Disposes every request still tracked, so no callback runs after the ViewModel is gone.
        disposables.clear()
    }

    //加载账户信息
    fun loadUserInfo(callback: (UserInfo) -> Unit) {
        // doOnSubscribe registers the disposable as soon as the request starts, so a call still in
        // flight when onCleared runs is disposed too.
        ApiRepository.fetchCurrentUser()
            .attemptGetResponseBody()
            .composeForApi()
            .doOnNext { onLoginSuccess(callback, it) }
            .doOnError { onLoginError(it) }
            .doOnSubscribe { trackSubscription(it) }
            .subscribe()
    }

    private fun onLoginSuccess(callback: ((UserInfo) -> Unit), it: UserInfo) {
        UtilLog.d(TAG, "登录成功 shouldshow ${it.shouldShow}")
        callback.invoke(it)
        // The callback runs before the store value is replaced, so code reading the store inside
        // the callback still sees the earlier user.
        StoreManager.userInfo().value = it
    }

    private fun onLoginError(it: Throwable) {
        UtilLog.d(TAG, "登录成功失败")
    }

    private fun trackSubscription(disposable: Disposable) {
        disposable.addTo(disposables)
    }

    companion object {
        private const val TAG = "MainViewModel"
    }
}
