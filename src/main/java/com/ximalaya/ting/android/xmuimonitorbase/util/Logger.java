/*
 * Formats UI monitor log lines and passes them to LoggerProxy at info, warn or error level.
 */
package com.ximalaya.ting.android.xmuimonitorbase.util;

import com.ximalaya.ting.android.xmas.xmutils.log.LoggerProxy;

/**
 * Log lines of the UI monitor, formatted with String.format when arguments are given, written
 * through the app's LoggerProxy.
 */
public class Logger {

    private static String format(String msg, Object... args) {
        // With no arguments the message is passed through untouched, so a literal % in it is never
        // parsed; a null message stays null.
        if (msg == null || args == null || args.length == 0) {
            return msg;
        }
        try {
            // For example format("took %d ms", 5) gives "took 5 ms".
            return String.format(msg, args);
        } catch (Exception e) {
            // A pattern that does not fit its arguments, such as %d given a string, logs the raw
            // pattern instead of throwing.
            return msg;
        }
    }

    public static void info(String tag, String msg, Object... args) {
        LoggerProxy.getInstance().info(tag, format(msg, args));
    }

    public static void warn(String tag, String msg, Object... args) {
        LoggerProxy.getInstance().warn(tag, format(msg, args));
    }

    public static void error(String tag, String msg, Object... args) {
        LoggerProxy.getInstance().error(tag, format(msg, args));
    }
}
