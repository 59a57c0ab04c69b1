/*
 * Fans each log call out to as many as three static sinks: Android logcat when isDebug is set, a
 * file writer once openSdLog has switched file logging on, and a LogListener registered through
 * setLogger. File lines take the form "[tag]\t[LEVEL]\tmessage", and writer failures are caught
 * and printed, so a logging call never throws from the file sink. All state is static and shared
 * by every caller.
 */
package com.ximalaya.ting.android.hybridview.log;

import android.content.Context;
import android.util.Log;

import com.ximalaya.ting.android.xmutil.LogListener;
import com.ximalaya.ting.android.xmutil.LogFileWriter;

import java.io.File;
import java.io.FileNotFoundException;

public class HybridViewLogger {

    /**
     * Gates only the logcat output. The file and listener sinks do not depend on it.
     */
    public static boolean isDebug = false;
    /**
     * Created once by openSdLog and kept after closeSdLog, so reopening reuses the same writer.
     */
    private static LogFileWriter sLoggerFileKeeper;
    private static boolean sOpenSdLog = false;
    /**
     * External listener that receives every message regardless of isDebug or file logging.
     */
    private static LogListener sLogger;

    /**
     * Sends to each enabled sink in turn: logcat, then the file, then the listener. The other
     * level methods follow the same pattern.
     */
    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, msg);
        if (sOpenSdLog && sLoggerFileKeeper != null) {
            try {
                sLoggerFileKeeper.writeLog("[" + tag + "]\t[DEBUG]\t" + msg);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (sLogger != null) {
            sLogger.log(Log.DEBUG, tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, msg);
        if (sOpenSdLog && sLoggerFileKeeper != null) {
            try {
                sLoggerFileKeeper.writeLog("[" + tag + "]\t[INFO]\t" + msg);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (sLogger != null) {
            sLogger.log(Log.INFO, tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, msg);
        if (sOpenSdLog && sLoggerFileKeeper != null) {
            try {
                sLoggerFileKeeper.writeLog("[" + tag + "]\t[ERROR]\t" + msg);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The listener receives this two-argument error at Log.WARN, while the overload that takes
        // a throwable uses Log.ERROR.
        if (sLogger != null) {
            sLogger.log(Log.WARN, tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (isDebug) Log.e(tag, msg, throwable);
        // Only the message is written to the file. The throwable goes to logcat and the listener.
        if (sOpenSdLog && sLoggerFileKeeper != null) {
            try {
                sLoggerFileKeeper.writeLog("[" + tag + "]\t[ERROR]\t" + msg);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (sLogger != null) {
            sLogger.log(Log.ERROR, tag, msg, throwable);
        }
    }

    public static void w(String tag, String msg, Throwable throwable) {
        if (isDebug) Log.w(tag, msg, throwable);
        if (sOpenSdLog && sLoggerFileKeeper != null) {
            try {
                sLoggerFileKeeper.writeLog("[" + tag + "]\t[WARN]\t" + msg);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (sLogger != null) {
            sLogger.log(Log.WARN, tag, msg, throwable);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) Log.w(tag, msg);
        if (sOpenSdLog && sLoggerFileKeeper != null) {
            try {
                sLoggerFileKeeper.writeLog("[" + tag + "]\t[WARN]\t" + msg);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (sLogger != null) {
            sLogger.log(Log.WARN, tag, msg);
        }
    }

    /**
     * Does nothing if already open. On first use the writer goes under the external files dir
     * "hybrid", or under internal files if external storage is unavailable, with the name
     * "hybrid_core".
     */
    public static void openSdLog(Context context) {
        if (sOpenSdLog) return;
        sOpenSdLog = true;
        if (sLoggerFileKeeper == null) {
            String locPath;
            File logFile = context.getExternalFilesDir("hybrid");
            if (logFile != null) {
                locPath = logFile.getPath();
            } else {
                locPath = context.getFilesDir().getPath();
            }
            sLoggerFileKeeper = new LogFileWriter(locPath, "hybrid_core");
        }
    }

    public static boolean isOpenSdLog() {
        return sOpenSdLog;
    }

    /**
     * Only clears the flag, so later calls skip the file while its writer and written files stay.
     */
    public static void closeSdLog() {
        sOpenSdLog = false;
    }

    /**
     * Returns null until openSdLog has created the writer.
     */
    public static File getKeepFileZip() throws FileNotFoundException {
        return sLoggerFileKeeper != null ? sLoggerFileKeeper.zipLogFiles() : null;
    }

    public static void setLogger(LogListener logger) {
        sLogger = logger;
    }
}
