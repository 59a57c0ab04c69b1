/*
 * Static facade that routes debug, info and error lines, plus flush and close, to one swappable
 * LogImp, and drops every call while none is set.
 */
package com.ximalaya.ting.android.xmlog.manager;

/**
 * Front of the log appender: forwards to the implementation set with setLogImp.
 */
public class Log {
    /**
     * volatile, so an implementation set on one thread is seen by loggers on other threads.
     */
    private static volatile LogImp logImp;

    public interface LogImp {
        void log(int level, String tag, String msg);

        void appenderClose();

        void appenderFlush(boolean isSync);
    }

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void d(String tag, String msg) {
        // Read once into a local, so a concurrent setLogImp(null) between the check and the call
        // cannot cause a NullPointerException.
        LogImp imp = logImp;
        if (imp != null) {
            // Levels are android.util.Log constants (DEBUG 3, INFO 4, ERROR 6), which Xlog
            // compares against its minimum.
            imp.log(android.util.Log.DEBUG, tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.log(android.util.Log.INFO, tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.log(android.util.Log.ERROR, tag, msg);
        }
    }

    public static void appenderClose() {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderClose();
        }
    }

    public static void appenderFlush(boolean isSync) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderFlush(isSync);
        }
    }
}
