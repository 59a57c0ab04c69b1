/*
 * Holds observable state in one AndroidViewModel: the top activity, user info, recommended
 * courses, the playing accompany audio id, and restart and open-Cocos signals.
 */
package com.ximalaya.huibenguan.android.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.ximalaya.huibenguan.android.model.info.AccompanyAudioBean
import com.ximalaya.huibenguan.android.model.info.UserInfo

class StoreViewModel(application: Application) : AndroidViewModel(application) {
    val topActivity = MutableLiveData<String>()

    val userInfo = MutableLiveData<UserInfo>()

    /**
     * Declared var, so assigning a new LiveData would leave existing observers on the old one.
     */
    var entranceRecommendCourses = MutableLiveData<AccompanyAudioBean>()

    var currentPlayAccompanyAudioId = MutableLiveData<Long>()

    val reStartSignal = MutableLiveData<String>()

    val openCocosSignal = MutableLiveData<String>()
}
