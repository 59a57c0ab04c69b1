/*
 * Loads the current user for the navigation screen. fetchUserInfo subscribes to the user API call
 * and stores each emitted body in StoreManager's user LiveData. The subscription is tied to the
 * view model's lifetime through a CompositeDisposable that is disposed in onCleared.
 */
package com.ximalaya.huibenguan.android.container.navigation

import androidx.lifecycle.ViewModel

import com.talreto.common.android.lib.util.addTo
import com.talreto.common.android.lib.util.attemptGetResponseBody
import com.talreto.common.android.lib.util.composeForApi
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.huibenguan.android.schema.ApiRepository

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

internal class NavigationViewModel: ViewModel() {

    /**
     * Holds every subscription made by fetchUserInfo; disposing it in onCleared cancels a request
     * that is still in flight when the view model is cleared.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    /**
     * 拉取用户信息
     */
    fun fetchUserInfo() {
        // Each call starts a new request and adds one more subscription; repeated calls each
        // overwrite the stored user with their result.
        ApiRepository.fetchCurrentUser()
            .attemptGetResponseBody()
            .composeForApi()
            .doOnNext { saveUserInfo(it) }
            .doOnError(this::onError)
            .doOnSubscribe(this::addDisposable)
            .subscribe()
    }

    private fun saveUserInfo(userInfo: UserInfo?) {
        StoreManager.userInfo().setValue(userInfo)
    }

    /**
     * Called on subscribe, so the subscription is tracked before any result or error arrives.
     */
    private fun addDisposable(disposable: Disposable) {
        disposable.addTo(disposables)
    }

    private fun onError(error: Throwable) {
        // errors are ignored
    }

}
