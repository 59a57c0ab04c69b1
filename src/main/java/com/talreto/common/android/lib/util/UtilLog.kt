/*
 * Sends every log call through one private print, which turns the varargs into a tag and a message
 * for Logcat. The v and d calls and printBundle check FineLib.DEBUG first, so when it is off they
 * cost only that check.
 */
package com.talreto.common.android.lib.util

import android.os.Bundle
import android.util.Log
import com.talreto.common.android.lib.FineLib

/**
 * Logcat helper. With one argument the message goes under the default tag; otherwise the first
 * argument is the tag and the rest is joined with spaces, a Throwable adding its stack trace.
 * d and v print only while [FineLib.DEBUG] is on; e always prints.
 */
object UtilLog {

    private const val DEFAULT_TAG = "UtilLog"

    fun v(vararg msg: Any?) {
        if (FineLib.DEBUG) print(Log.VERBOSE, msg)
    }

    fun d(vararg msg: Any?) {
        if (FineLib.DEBUG) print(Log.DEBUG, msg)
    }

    fun e(vararg msg: Any?) {
        print(Log.ERROR, msg)
    }

    fun printBundle(tag: String, bundle: Bundle?) {
        if (!FineLib.DEBUG) return
        if (bundle == null) {
            Log.d(tag, "bundle is null")
            return
        }
        for (key in bundle.keySet()) {
            // Bundle.get(key) is deprecated on newer platform versions; the suppression keeps an
            // untyped read that can log a value of any kind.
            @Suppress("DEPRECATION")
            Log.d(tag, "bundle $key = ${bundle.get(key)}")
        }
    }

    private fun print(priority: Int, msg: Array<out Any?>) {
        if (msg.isEmpty()) return
        // For v("tag", "a", err) the tag is "tag" and the text is "a" followed by err's stack
        // trace. A single null argument is logged as the text "null" under the default tag.
        val tag = if (msg.size == 1) DEFAULT_TAG else msg[0].toString()
        val parts = if (msg.size == 1) msg.asList() else msg.drop(1)
        val text = parts.joinToString(" ") {
            if (it is Throwable) Log.getStackTraceString(it) else it.toString()
        }
        Log.println(priority, tag, text)
    }
}
