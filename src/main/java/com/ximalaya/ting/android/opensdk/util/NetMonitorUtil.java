/*
 * Captures network-monitor log output into a per-process text file in a netLog folder under the
 * app's external files directory. startNetMonitor creates the file, opens an appending writer,
 * sets the interceptor to BODY level and installs sLogger, which writes each non-empty message to
 * that writer. closeNetMonitor reverses those steps. The writer, file and running flag are static
 * state shared by every method, so logging only reaches the file after a successful start. Writes
 * are not flushed until flushIo or closeNetMonitor runs.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.player.PlayerUtil;
import com.ximalaya.ting.android.xmnetmonitor.core.NetworkMonitorInterceptor;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class NetMonitorUtil {
    /**
     * Null until startNetMonitor opens the log file without an exception; sLogger and addMsg both
     * write through it.
     */
    private static PrintWriter printWriter;
    private static File sLogFile;
    static SimpleDateFormat sDateFormatYYMMDDHHMMSS =
            new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

    private static boolean sRunning = false;

    private static NetworkMonitorInterceptor.Logger sLogger = new NetworkMonitorInterceptor.Logger() {
        @Override
        public void log(String message) {
            if (TextUtils.isEmpty(message)) {
                return;
            }

            // Before a successful start, messages from the interceptor are silently dropped.
            if (printWriter == null) return;
            try {
                printWriter.write(message);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
    };

    /**
     * @return  sdcard/Android/data 下 netLog 存储目录
     */
    public static String getNetMonitorStoreFolder(Context context) {
        if (context == null) {
            return null;
        }

        // The result ends with a separator, so callers append a bare file name to it.
        return context.getExternalFilesDir("") + File.separator + "netLog" + File.separator;
    }

    public static void clearNetMonitorCacheFile(Context context) {
        String path = getNetMonitorStoreFolder(context);
        if (path == null) {
            return;
        }

        // Deletes the whole netLog folder, including the log files of both processes.
        FileUtilBase.deleFileNoCheckDownloadFile(new File(path));
    }

    /**
     * @param inMainProcess 是否处于主进程中启动
     */
    public static void startNetMonitor(Context context, boolean inMainProcess) {
        String folder = getNetMonitorStoreFolder(context);

        if (folder == null) {
            return;
        }

        // For example, inMainProcess true gives "netLog-main.txt" and false gives
        // "netLog-player.txt"; addMsg picks between the same two names.
        String logName = "netLog-" + ((inMainProcess) ? "main" : "player") + ".txt";
        PlayerUtil.fileIsExistCreate(folder + logName);

        // sLogFile is assigned before the existence check, so an early return leaves it set while
        // sRunning stays false.
        sLogFile = new File(folder + logName);

        if (!sLogFile.exists()) {
            return;
        }
        try {
            // Opened in append mode, so earlier sessions' content is kept. If this throws, no
            // level or logger is installed and sRunning stays false.
            printWriter = new PrintWriter(new FileWriter(sLogFile, true));
            NetworkMonitorInterceptor.setLevel(NetworkMonitorInterceptor.Level.BODY);
            NetworkMonitorInterceptor.setLogger(sLogger);
            sRunning = true;
            Logger2.logDeprecated("startNetMonitor success in inMainProcess: " + inMainProcess);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    public static void closeNetMonitor() {
        // The flags are cleared first, so isNetMonitorRunning reports false even if closing the
        // writer fails.
        sRunning = false;
        sLogFile = null;

        NetworkMonitorInterceptor.setLevel(NetworkMonitorInterceptor.Level.NONE);
        NetworkMonitorInterceptor.setLogger((NetworkMonitorInterceptor.Logger) null);

        try {
            if (printWriter != null) printWriter.close();
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    public static void flushIo() {
        if (printWriter != null) printWriter.flush();
    }

    public static File getLogFile() {
        return sLogFile;
    }

    /**
     * Writes through the open writer when monitoring is running; otherwise it appends to an
     * already existing log file for the current process.
     */
    public static void addMsg(Context context, String msg) {
        if (TextUtils.isEmpty(msg)) return;

        try {
            if (printWriter != null) {
                printWriter.write(msg);
                return;
            }

            String folder = getNetMonitorStoreFolder(context);

            if (folder == null) {
                return;
            }

            // The same main/player naming as startNetMonitor, so messages land in the file that
            // process's monitor uses.
            if (BaseUtil.isMainProcess(context)) {
                File logFile = new File(folder, "netLog-main.txt");
                if (logFile.exists()) {
                    // Each message opens and closes its own writer, so it reaches disk without
                    // flushIo; a missing file is never created here.
                    PrintWriter writer = new PrintWriter(new FileWriter(logFile, true));
                    writer.write(msg);
                    writer.close();
                }
            } else {
                File logFile = new File(folder, "netLog-player.txt");
                if (logFile.exists()) {
                    PrintWriter writer = new PrintWriter(new FileWriter(logFile, true));
                    writer.write(msg);
                    writer.close();
                }
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    public static boolean isNetMonitorRunning() {
        // Both must hold; a start that created no file or failed to open the writer reports false.
        return sRunning && sLogFile != null;
    }
}
