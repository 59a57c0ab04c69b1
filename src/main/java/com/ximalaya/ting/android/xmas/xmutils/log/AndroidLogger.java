/*
 * Implements the logging interface by passing each tag and message straight to the matching
 * android.util.Log level: warn, error, info or debug.
 */
package com.ximalaya.ting.android.xmas.xmutils.log;

import android.util.Log;

public class AndroidLogger implements Logger {
    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
