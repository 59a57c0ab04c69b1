/*
 * Adds short-named static logging calls that forward to the static methods inherited from Logger2.
 * An instance is also a sink that takes a priority. It tells the listener first, then prints to
 * logcat when the tag and priority are loggable.
 */
package com.ximalaya.ting.android.xmutil;

import android.util.Log;

import java.io.File;

/**
 * The short-named logging calls on top of Logger2 (same switch, listener and file log); an instance
 * is a sink that takes a priority, as JsSdkLogger uses it.
 */
public class Logger extends Logger2 {
    /**
     * Stays null until the host app sets a provider.
     */
    public static LogFileProvider logFileProvider = null;

    public interface LogFileProvider {
        File getZipFile();
    }

    public static void log(String tag, String msg) {
        debugMessage(tag, msg);
    }

    public static void d(Object msg) {
        debug(msg);
    }

    public static void debug(String tag, String msg) {
        debugMessage(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void info(Object msg) {
        // Logs under the fixed tag "ting"; a null msg is logged as the text "null".
        info("ting", String.valueOf(msg));
    }

    public static void logError(String msg) {
        error("ERROR", msg);
    }

    public void log(int priority, String tag, String msg) {
        log(priority, tag, msg, null);
    }

    public void log(int priority, String tag, String msg, Throwable tr) {
        // The listener hears every call, even when msg is null or the tag is not loggable.
        if (listener != null) {
            listener.log(priority, tag, msg, tr);
        }
        if (msg != null && isLoggable(tag, priority)) {
            // A throwable's full stack trace is appended after a newline.
            Log.println(priority, tag, tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
        }
    }
}
