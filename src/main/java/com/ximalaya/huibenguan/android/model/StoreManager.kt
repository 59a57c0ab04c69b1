/*
 * Gives process-wide access to one StoreViewModel. init stores it, and each getter returns one of
 * that view model's MutableLiveData fields, so all callers observe and post to the same instances.
 */
package com.ximalaya.huibenguan.android.model

import androidx.lifecycle.MutableLiveData
import com.ximalaya.huibenguan.android.model.info.AccompanyAudioBean
import com.ximalaya.huibenguan.android.model.info.UserInfo

object StoreManager{
    /**
     * Calling any getter before init throws UninitializedPropertyAccessException because the
     * lateinit has no value yet, and calling init again replaces the view model.
     */
    private lateinit var storeViewModel: StoreViewModel

    fun init(store: StoreViewModel) {
        storeViewModel = store
    }

    fun topActivity(): MutableLiveData<String> {
        return storeViewModel.topActivity
    }

    fun userInfo(): MutableLiveData<UserInfo> {
        return storeViewModel.userInfo
    }

    fun entranceRecommendCourses(): MutableLiveData<AccompanyAudioBean> {
        return storeViewModel.entranceRecommendCourses
    }

    fun currentPlayAccompanyAudioId(): MutableLiveData<Long> {
        return storeViewModel.currentPlayAccompanyAudioId
    }

    fun reStartSignal(): MutableLiveData<String> {
        return storeViewModel.reStartSignal
    }

    fun openCocosSignal(): MutableLiveData<String> {
        return storeViewModel.openCocosSignal
    }
}
