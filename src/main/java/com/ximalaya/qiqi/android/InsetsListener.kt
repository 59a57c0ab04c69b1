/*
 * Records the system window inset heights into shared config each time the decor view receives
 * window insets. MainActivity installs the single lazily created instance on its decor view; each
 * callback applies the default inset handling, stores the top and bottom insets and returns the
 * insets unchanged.
 */
package com.ximalaya.qiqi.android

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.qiqi.android.MainActivity.Companion.TAG
import com.ximalaya.qiqi.android.model.DeviceBuildInfo
import com.ximalaya.qiqi.android.model.Store

internal class InsetsListener : OnApplyWindowInsetsListener {

    companion object {
        val instance by lazy {
            InsetsListener()
        }
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        UtilLog.d(
            TAG, "-----initLayout" + " 0 " + insets.systemWindowInsetTop + " ||bottom " + insets
                .systemWindowInsetBottom
        )
        ViewCompat.onApplyWindowInsets(v, insets)
        // Each call replaces the earlier value, so top 72 and bottom 48 give DeviceBuildInfo(72,
        // 48) until the next dispatch.
        Store.Config.deviceBuildInfo =
            DeviceBuildInfo(
                insets.systemWindowInsetTop,
                insets.systemWindowInsetBottom
            )
        UtilLog.d(TAG, "-----initLayout ${Store.Config.deviceBuildInfo}")
        return insets
    }

}
