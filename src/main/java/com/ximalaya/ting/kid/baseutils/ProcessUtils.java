/*
 * Decides whether the calling process is the app's main process. It finds the process's pid among
 * the running app processes and compares that process's name with the package name.
 */
package com.ximalaya.ting.kid.baseutils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Process helpers.
 */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    /**
     * The main process carries the package name as its process name.
     */
    public static boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        // When the ActivityManager or its process list is null, or the pid is not in the list, the
        // answer defaults to true.
        return true;
    }
}
