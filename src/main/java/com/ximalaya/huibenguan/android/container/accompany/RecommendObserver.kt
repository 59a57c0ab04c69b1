/*
 * Logs each non-null recommended audio published by the view model; one shared instance serves as
 * the observer, and null values are ignored without logging.
 */
package com.ximalaya.huibenguan.android.container.accompany

import androidx.lifecycle.Observer
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.model.info.AccompanyAudioBean

private const val TAG = "AccompanyTingFragment"

internal class RecommendObserver : Observer<AccompanyAudioBean?> {
    companion object {
        val INSTANCE = RecommendObserver()
    }
    override fun onChanged(t: AccompanyAudioBean?) {
        logRecommend(t)
    }
    fun logRecommend(audio: AccompanyAudioBean?) {
        audio ?: return
        UtilLog.d(TAG, "-----observe recommend $audio")
    }
}
