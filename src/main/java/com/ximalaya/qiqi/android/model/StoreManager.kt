/*
 * Gives global static access to the LiveData channels held by one StoreViewModel. init must run
 * before any accessor, because each accessor reads the lateinit field and throws if it is unset.
 * Each accessor returns the view model's current LiveData, so the code that posts and the code
 * that observes share it.
 */
package com.ximalaya.qiqi.android.model

import androidx.lifecycle.MutableLiveData
import com.ximalaya.qiqi.android.model.info.AccompanyAudioBean
import com.ximalaya.huibenguan.android.model.info.UserInfo

object StoreManager {
    private lateinit var storeViewModel: StoreViewModel

    /**
     * A later call replaces the view model, and all further accessor calls go to the new one.
     */
    fun init(store: StoreViewModel){
        this.storeViewModel = store
    }

    // Activity 回到最前 全局 和 cocos

    fun topActivity(): MutableLiveData<String> = storeViewModel.topActivity
    // 用户信息改变
    fun userInfo(): MutableLiveData<UserInfo> = storeViewModel.userInfo

    // 新的伴学推荐课程信息 cocos 接收
    fun entranceRecommendCourses(): MutableLiveData<AccompanyAudioBean> = storeViewModel.entranceRecommendCourses

    // 当前正在播放的伴学课程的 id
    fun currentPlayAccompanyAudioId(): MutableLiveData<Long> = storeViewModel.currentPlayAccompanyAudioId

    // 重启信号， cocos 退出时通知
    fun reStartSignal(): MutableLiveData<String> = storeViewModel.reStartSignal

    // 打开 cocos 信号， H5 任务画画时通知
    fun openCocosSignal(): MutableLiveData<String> = storeViewModel.openCocosSignal

}
