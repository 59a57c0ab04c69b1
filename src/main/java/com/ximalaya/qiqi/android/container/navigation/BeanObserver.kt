/*
 * Logs each AccompanyAudioBean value it receives, including null, under the navigation tag;
 * NavigationActivity attaches it to the store's recommended course list.
 */
package com.ximalaya.qiqi.android.container.navigation

import androidx.lifecycle.Observer
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.qiqi.android.model.info.AccompanyAudioBean

object BeanObserver : Observer<AccompanyAudioBean> {
    override fun onChanged(t: AccompanyAudioBean?) {
        logBean(t)
    }

    private fun logBean(bean: AccompanyAudioBean?) {
        UtilLog.d("NavigationActivity", "-----observer $bean")
    }
}
