/*
 * Passes debug and error messages to Android's Log only while the shared enable flag, false at
 * start, is set.
 */
package com.ximalaya.ting.android.xmccmanager.utils

import android.util.Log

object LogUtil {
    var enable = false

    @JvmStatic
    fun d(tag: String, message: String) {
        if (!enable) {
            return
        }
        Log.d(tag, message)
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        if (!enable) {
            return
        }
        Log.e(tag, message)
    }
}
