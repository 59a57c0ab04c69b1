/*
 * Writes every call to Android's Log: debug logs at debug level; info, log and logMessage log at
 * info level; error, logError and logException log at error level. Each message first passes
 * through text().
 */
package com.ximalaya.ting.kid.baseutils;

import android.util.Log;

/**
 * Static log entry points of the kid libraries; a Throwable message is logged with its stack
 * trace.
 */
public final class Logger2 {

    private Logger2() {
    }

    public static void debug(String tag, Object msg) {
        Log.d(tag, text(msg));
    }

    public static void info(String tag, Object msg) {
        Log.i(tag, text(msg));
    }

    public static void log(String tag, Object msg) {
        Log.i(tag, text(msg));
    }

    public static void logMessage(String tag, Object msg) {
        Log.i(tag, text(msg));
    }

    public static void error(String tag, Object msg) {
        Log.e(tag, text(msg));
    }

    public static void logError(String tag, Object msg) {
        Log.e(tag, text(msg));
    }

    public static void logException(String tag, Object msg) {
        Log.e(tag, text(msg));
    }

    /**
     * A Throwable becomes its full stack trace, and anything else goes through String.valueOf, so
     * a null message is logged as "null".
     */
    private static String text(Object msg) {
        if (msg instanceof Throwable) {
            return Log.getStackTraceString((Throwable) msg);
        }
        return String.valueOf(msg);
    }
}
