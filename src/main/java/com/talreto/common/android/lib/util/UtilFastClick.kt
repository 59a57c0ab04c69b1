/*
 * Debounces clicks across the whole process. isFastClick reports whether less than 400 ms passed
 * since the previous call. Every call, fast or not, moves the one shared timestamp forward.
 */
package com.talreto.common.android.lib.util

class UtilFastClick {

    companion object {
        private const val MIN_DELAY_TIME: Int = 400
        private var lastClickTime: Long = 0
        fun isFastClick(): Boolean {
            val currentTime = System.currentTimeMillis()
            val isClick: Boolean = currentTime - lastClickTime < MIN_DELAY_TIME
            lastClickTime = currentTime
            return isClick
        }
    }
}
