/*
 * Reports whether a click came within 400 ms of the previous call, using one timestamp shared by
 * every caller in the process.
 */
package com.ximalaya.huibenguan.android.tool

class ClickDebounce {
    companion object{
        private var lastClickTime: Long = 0
        /**
         * 判断两次点击的间隔，如果小于400，则认为是多次无效点击
         */
        fun isDoubleClick(): Boolean {
            val currentTime = System.currentTimeMillis()
            val timeInterval = currentTime - lastClickTime
            // The timestamp is updated even when true is returned, so taps every 300 ms stay
            // rejected. The very first call compares against 0 and returns false.
            lastClickTime = currentTime
            return timeInterval < 400
        }

    }


}
