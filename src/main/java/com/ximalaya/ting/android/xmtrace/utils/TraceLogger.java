/*
 * Gates the platform Log calls on a single static threshold. A message is written only when its
 * level is at or above the value last set, and nothing is written until setLogLevel lowers the
 * threshold from Integer.MAX_VALUE.
 */
package com.ximalaya.ting.android.xmtrace.utils;

import android.util.Log;

public class TraceLogger {

    private static int minLogLevel = Integer.MAX_VALUE;

    /**
     * set log level.
     *
     * @param logLevel includes Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT.
     */
    public static void setLogLevel(int logLevel) {
        minLogLevel = logLevel;
    }

    public static void logVerbose(String tag, String message) {
        if (isLogLevelEnabled(Log.VERBOSE)) {
            Log.v(tag, message);
        }
    }

    public static void logDebug(String tag, String message) {
        if (isLogLevelEnabled(Log.DEBUG)) {
            // Prefixing with an empty string turns a null message into the text null.
            Log.d(tag, "" + message);
        }
    }

    public static void logError(String tag, String message) {
        if (isLogLevelEnabled(Log.ERROR)) {
            Log.e(tag, "" + message);
        }
    }

    private static boolean isLogLevelEnabled(int level) {
        if (minLogLevel <= level) {
            return true;
        } else {
            return false;
        }
    }
}
