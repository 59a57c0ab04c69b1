/*
 * Static logger used across the SDK that sends each message to up to three sinks. Messages go to
 * Logcat when isDebug is set, to a file through the LoggerFileKeeper when isLog2Sd is set and a
 * keeper exists, and to an external Logger whenever one is installed. The flags and sinks are
 * static fields set from outside, so a change applies to every later call.
 */
package com.ximalaya.ting.android.hybridview;

import android.util.Log;

import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmutil.LoggerFileKeeper;

public class JsSdkLogger {

    /**
     * Has an effect only once setLoggerFileKeeper has supplied a keeper.
     */
    public static boolean isLog2Sd = false;

    public static boolean isDebug = false;

    public static void d(String tag, String log) {
        if (isDebug) {
            Log.d(tag, log);
        }

        if (isLog2Sd) {
            log2Sd(tag, "DEBUG", log);
        }

        // The external logger receives messages even when debug output is off.
        if (sLogger != null) {
            sLogger.log(Log.DEBUG, tag, log);
        }
    }

    public static void i(String tag, String log) {
        if (isDebug) {
            Log.i(tag, log);
        }
        if (isLog2Sd) {
            log2Sd(tag, "INFO", log);
        }
        if (sLogger != null) {
            sLogger.log(Log.INFO, tag, log);
        }
    }

    /**
     * Here the throwable reaches only Logcat; the file and the external logger get just the
     * message.
     */
    public static void e(String tag, String msg, Throwable throwable) {
        if (isDebug) {
            Log.e(tag, msg, throwable);
        }
        if (isLog2Sd) {
            log2Sd(tag, "ERROR", msg);
        }
        if (sLogger != null) {
            sLogger.log(Log.ERROR, tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
        if (isLog2Sd) {
            log2Sd(tag, "ERROR", msg);
        }
        if (sLogger != null) {
            sLogger.log(Log.ERROR, tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable throwable) {
        if (isDebug) {
            Log.w(tag, msg, throwable);
        }
        if (isLog2Sd) {
            log2Sd(tag, "WARN", msg);
        }
        if (sLogger != null) {
            // Unlike e, this warning variant passes the throwable to the external logger too.
            sLogger.log(Log.WARN, tag, msg, throwable);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, msg);
        }
        if (isLog2Sd) {
            log2Sd(tag, "WARN", msg);
        }
        if (sLogger != null) {
            sLogger.log(Log.WARN, tag, msg);
        }
    }

    private static LoggerFileKeeper loggerFileKeeper;

    public static void setLoggerFileKeeper(LoggerFileKeeper loggerFileKeeper) {
        JsSdkLogger.loggerFileKeeper = loggerFileKeeper;
    }

    /**
     * Writes one line: tag JsSdkBridge, level WARN and message x give
     * [JsSdkBridge]<tab>[WARN]<tab>x. Any error from the keeper is printed and swallowed.
     */
    public static void log2Sd(String tag, String level, String msg) {
        if (loggerFileKeeper != null) {
            try {
                loggerFileKeeper.log("[" + tag + "]\t[" + level + "]\t" + msg);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private static Logger sLogger;

    public static void setLogger(Logger logger) {
        sLogger = logger;
    }
}
