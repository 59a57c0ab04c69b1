/*
 * Java log appender installed through Log.setLogImp. All state is static and shared by every
 * instance, and one lock guards the writer, its day and the folder paths. open sets the folders,
 * prefix and minimum level and drops any open writer. Each log call then opens the day's file in
 * append mode when needed (first use, a new day, a moved file or an earlier error) and writes one
 * formatted line, while flush and close act on that same writer.
 */
package com.ximalaya.ting.android.xmlog.manager;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.action.ILogLibLoader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The log appender: writes lines to one file a day, "&lt;prefix&gt;_yyyyMMdd.xlog" in the log folder,
 * which LogFileObserver moves on for upload. Lines are buffered until a flush or close.
 */
public class Xlog implements Log.LogImp {
    private static final Object lock = new Object();
    private static String logDir;
    private static String cacheDir;
    private static String namePrefix;
    private static int minLevel;
    private static boolean consoleLogOpen;
    private static BufferedWriter writer;
    /**
     * The day the open writer belongs to; a mismatch forces a reopen, so each day gets its own
     * file.
     */
    private static String writerDay;

    /**
     * Opens the appender. level is the lowest level written; mode and pubKey are kept for the
     * native appender's interface and do not change how lines are written here.
     */
    public static void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir,
                            String namePrefix, String pubKey, ILogLibLoader libLoader) {
        synchronized (lock) {
            Xlog.cacheDir = cacheDir;
            Xlog.logDir = logDir;
            Xlog.namePrefix = namePrefix;
            Xlog.minLevel = level;
            // Dropping the writer makes the next line open a file under the new folder and prefix
            // instead of going on with the old file.
            closeWriter();
        }
        // Runs after the lock is released, because checkLogDir takes the lock itself.
        checkLogDir();
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    /**
     * Recreates the log folders when they are missing (they may be moved away for upload).
     */
    public static void checkLogDir() {
        synchronized (lock) {
            if (!TextUtils.isEmpty(logDir)) {
                File dir = new File(logDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                    // The open writer points into a folder that was moved away; dropping it makes
                    // the next line open a file in the recreated folder.
                    closeWriter();
                }
            }
            if (!TextUtils.isEmpty(cacheDir)) {
                File dir = new File(cacheDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        }
    }

    @Override
    public void log(int level, String tag, String msg) {
        // minLevel and consoleLogOpen are read without the lock; with minLevel INFO (4), a DEBUG
        // (3) line returns here before any work.
        if (level < minLevel || msg == null) {
            return;
        }
        if (consoleLogOpen) {
            android.util.Log.println(level, TextUtils.isEmpty(tag) ? "xlog" : tag, msg);
        }
        synchronized (lock) {
            // While no log folder is set, as before open, lines reach only the console.
            if (TextUtils.isEmpty(logDir)) {
                return;
            }
            try {
                String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                File file = new File(logDir, namePrefix + "_" + day + ".xlog");
                // Reopen when nothing is open, when the day has changed, or when the file was
                // moved away; append mode keeps the lines already written that day.
                if (writer == null || !day.equals(writerDay) || !file.exists()) {
                    closeWriter();
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    writer = new BufferedWriter(new FileWriter(file, true));
                    writerDay = day;
                }
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                // The line shape is [4][time][pid, thread id][tag] message, with the level written
                // as its number and a null tag as empty.
                writer.write("[" + level + "][" + time + "][" + android.os.Process.myPid() + ", "
                        + Thread.currentThread().getId() + "][" + (tag == null ? "" : tag) + "] " + msg);
                writer.newLine();
            } catch (IOException e) {
                // On a write error the writer is dropped, so the next line tries again with a
                // freshly opened file.
                closeWriter();
            }
        }
    }

    @Override
    public void appenderClose() {
        synchronized (lock) {
            closeWriter();
        }
    }

    @Override
    public void appenderFlush(boolean isSync) {
        synchronized (lock) {
            if (writer != null) {
                try {
                    writer.flush();
                } catch (IOException e) {
                    closeWriter();
                }
            }
        }
    }

    /**
     * Callers hold lock; clearing writerDay as well guarantees that the next log call reopens the
     * file.
     */
    private static void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
                // the file is gone; a new one is opened on the next line
            }
            writer = null;
            writerDay = null;
        }
    }
}
