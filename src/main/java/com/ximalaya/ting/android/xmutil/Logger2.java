/*
 * Static logging front end shared by the whole process through public static switches. The debug
 * and level methods hand each message to the optional LogListener whatever the switches, while
 * Logcat output depends on enabled and the minimum level. logToFile also prints and appends
 * through a LogFileWriter when either enabled or fileEnabled is set, so setting listener,
 * fileLogger or the flags once affects every caller.
 */
package com.ximalaya.ting.android.xmutil;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Logger2 {
    /**
     * Master switch for Logcat output; while it is off, printToConsole prints nothing and
     * isLoggable returns false.
     */
    public static boolean enabled = false;
    public static LogListener listener = null;
    public static LogFileWriter fileLogger = null;
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Minimum priority isLoggable lets through; at 0 every Log priority passes once enabled is
     * true, and nothing in this class assigns it.
     */
    private static int level = 0;
    private static long startTime = System.currentTimeMillis();
    /**
     * Lets logToFile write to the file even while enabled is false.
     */
    public static boolean fileEnabled = false;

    /**
     * The listener gets the message at DEBUG priority with tag DEBUG; msg + "" turns null into the
     * text null instead of throwing.
     */
    public static void debug(Object msg) {
        if (listener != null) {
            listener.log(Log.DEBUG, "DEBUG", msg + "");
        }
        printToConsole(msg);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void printToConsole(Object msg) {
        if (enabled) {
            // Console output uses tag ting at INFO priority and ignores level.
            Log.i("ting", msg + "");
        }
    }

    @Deprecated
    public static void logDeprecated(String msg) {
        logToFile(msg);
    }

    public static void logToFile(String msg) {
        // Empty or null messages are dropped before they reach the listener.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (listener != null) {
            listener.log(Log.DEBUG, "LOG_TO_SD", msg);
        }
        // With only fileEnabled set, printToConsole still prints nothing because it checks enabled
        // alone, so only the file receives the line.
        if (enabled || fileEnabled) {
            printToConsole(msg);
            if (msg == null) {
                return;
            }
            try {
                if (fileLogger != null) {
                    fileLogger.writeLog(msg);
                }
            } catch (Throwable e) {
                // Write failures, including the exceptions writeLog throws for an unwritable
                // directory, are printed and sent to debug instead of reaching the caller.
                e.printStackTrace();
                debug(e);
            }
        }
    }

    /**
     * 获取调用的代码位置
     */
    public static String getCallerLocation() {
        if (enabled) {
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            // Index 0 is this method, so index 1 is its direct caller; called through
            // logException, it reports the position inside logException itself.
            StackTraceElement stackTraceElement = stackTraceElements[1];
            return "@" + stackTraceElement.getFileName() + ": Line " + stackTraceElement.getLineNumber();
        }
        // Returns empty text when disabled, so no stack trace is built.
        return "";
    }

    public static void verbose(String tag, String msg) {
        // A null message still reaches the listener but is never passed to Log, which is why each
        // level method checks msg first.
        if (listener != null) listener.log(Log.VERBOSE, tag, msg);
        if (msg != null && isLoggable(tag, Log.VERBOSE)) Log.v(tag, msg);
    }

    public static void debugMessage(String tag, String msg) {
        if (listener != null) listener.log(Log.DEBUG, tag, msg);
        if (msg != null && isLoggable(tag, Log.DEBUG)) Log.d(tag, msg);
    }

    public static void debugWithThrowable(String tag, String msg, Throwable tr) {
        if (listener != null) listener.log(Log.DEBUG, tag, msg, tr);
        if (msg != null && isLoggable(tag, Log.DEBUG)) Log.d(tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        if (listener != null) listener.log(Log.INFO, tag, msg);
        if (msg != null && isLoggable(tag, Log.INFO)) Log.i(tag, msg);
    }

    public static void infoWithThrowable(String tag, String msg, Throwable tr) {
        if (listener != null) listener.log(Log.INFO, tag, msg, tr);
        if (msg != null && isLoggable(tag, Log.INFO)) Log.i(tag, msg, tr);
    }

    public static void warn(String tag, String msg) {
        if (listener != null) {
            listener.log(Log.WARN, tag, msg);
        }
        if (msg != null && isLoggable(tag, Log.WARN)) {
            Log.w(tag, msg);
        }
    }

    public static void warnWithThrowable(String tag, String msg, Throwable tr) {
        if (listener != null) listener.log(Log.WARN, tag, msg, tr);
        if (msg != null && isLoggable(tag, Log.WARN)) Log.w(tag, msg, tr);
    }

    public static void warnThrowable(String tag, Throwable tr) {
        // The listener gets an empty message, and Logcat output depends on tr being non-null
        // instead of on a message.
        if (listener != null) listener.log(Log.WARN, tag, "", tr);
        if (tr != null && isLoggable(tag, Log.WARN)) Log.w(tag, tr);
    }

    public static void logException(Exception ex) {
        // Builds EXCEPTION followed directly by the exception message, then the caller location
        // when enabled.
        error("EXCEPTION", "EXCEPTION" + ex.getMessage() + getCallerLocation());
    }

    public static void error(String tag, String msg) {
        if (listener != null) {
            listener.log(Log.ERROR, tag, msg);
        }
        if (msg != null && isLoggable(tag, Log.ERROR))
            Log.e(tag, msg);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        if (listener != null) {
            listener.log(Log.ERROR, tag, msg, tr);
        }
        if (msg != null && isLoggable(tag, Log.ERROR)) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * Requires enabled and a priority at or above level; the tag is not consulted.
     */
    public static boolean isLoggable(String tag, int level) {
        return enabled && level >= Logger2.level;
    }
}
