package com.ximalaya.qiqi.android.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.ximalaya.qiqi.android.model.info.AccompanyAudioBean
import com.ximalaya.huibenguan.android.model.info.UserInfo

/**
 * A single instance is passed to StoreManager.init, so these LiveData act as app-wide channels.
 */
class StoreViewModel(application: Application) : AndroidViewModel(application) {

    // Activity 回到最前 内部使用
    val topActivity = MutableLiveData<String>()

    // 用户信息改变
    val userInfo = MutableLiveData<UserInfo>()

    // 新的伴学推荐课程信息 cocos 接收
    var entranceRecommendCourses = MutableLiveData<AccompanyAudioBean>()

    // 当前正在播放的伴学课程的 id
    var currentPlayAccompanyAudioId = MutableLiveData<Long>()

    // 重启信号， cocos 退出时通知
    val reStartSignal = MutableLiveData<String>()

    // 打开 cocos 信号， H5 任务画画时通知
    val openCocosSignal = MutableLiveData<String>()
}
