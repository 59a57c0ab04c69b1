/*
 * Stores an on/off flag for a warm colour filter and lays that filter over a view as its
 * foreground. blueEyeOpen reads and writes through a UtilSharedPreference delegate keyed
 * BLUE_EYE_OPEN with default false, but applies nothing itself. Callers pass the flag to
 * handleViewBlueEye, or to handleActivityBlueEye to cover the whole decor view.
 */
package com.talreto.common.android.lib.util

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

object UtilBlueEye {
    private const val TAG = "UtilBlueEye"
    const val BLUE_EYE_OPEN = "blue_eye_open"
    private const val FIX_BLUE_EYE_COLOR = false

    var blueEyeOpen: Boolean
        get() {
            // A new delegate is built on every access, so each get and set goes through it rather
            // than through a cached field.
            val beo by UtilSharedPreference(BLUE_EYE_OPEN, false)
            return beo
        }
        set(open) {
            var beo by UtilSharedPreference(BLUE_EYE_OPEN, false)
            beo = open
            UtilLog.d(TAG, "------set beo $beo")
        }

    fun handleViewBlueEye(view: View, open: Boolean) {
        // Turning the filter off sets a transparent drawable rather than removing the foreground.
        view.foreground = ColorDrawable(getFilterColor(open))
    }

    fun handleActivityBlueEye(activity: Activity, open: Boolean) {
        handleViewBlueEye(activity.window.decorView, open)
    }

    fun getFilterColor(open: Boolean): Int {
        return if (open) {
            // This always uses the default range of 30.
            calculateFilterColor()
        } else {
            Color.TRANSPARENT
        }
    }

    /**
     * 计算护眼滤镜色
     * 扩展支持范围 10 - 80
     */
    private fun calculateFilterColor(range: Int = 30): Int {
        // The range is clamped to 10..80 and divided by 80. The default 30 gives percent 0.375 and
        // argb(67, 128, 116, 37), while 80 gives argb(180, 10, 10, 0), so a higher range is more
        // opaque and darker.
        val realRange = if (range < 10) {
            10
        } else if (range > 80) {
            80
        } else range

        val percent = realRange / 80F

        val a = (percent * 180).toInt()
        val r = (200 - (percent * 190)).toInt()
        val g = (180 - (percent * 170)).toInt()
        val b = (60 - (percent * 60)).toInt()

        return Color.argb(a, r, g, b)
    }
}
