/*
 * Tells processes apart by name: the current pid is looked up among the running processes, the
 * main process carries the package name and the player process the package name plus ":player".
 */
package com.ximalaya.ting.android.opensdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/** Which process of the app the code runs in: the main one or the player's. */
public class BaseUtil {
    private static final String PLAYER_PROCESS_SUFFIX = ":player";

    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // When the lookup finds nothing the package name is returned, so isMainProcess answers
        // true in that case.
        return context.getPackageName();
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getProcessName(context));
    }

    public static boolean isPlayerProcess(Context context) {
        return (context.getPackageName() + PLAYER_PROCESS_SUFFIX).equals(getProcessName(context));
    }
}
