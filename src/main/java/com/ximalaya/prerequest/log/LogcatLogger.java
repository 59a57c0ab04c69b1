/*
 * Sends each message to Logcat at warn level under tag WebPreRequest.
 */
package com.ximalaya.prerequest.log;

import android.util.Log;

public class LogcatLogger implements LogSink {
    @Override
    public void write(String message) {
        Log.w("WebPreRequest", message);
    }
}
