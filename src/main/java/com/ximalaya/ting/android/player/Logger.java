/*
 * Sends every message at debug level under one fixed tag, so a single logcat filter shows them
 * all.
 */
package com.ximalaya.ting.android.player;

import android.util.Log;

/** The player library's debug log. */
public class Logger {
    private static final String TAG = "XmPlayer";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
