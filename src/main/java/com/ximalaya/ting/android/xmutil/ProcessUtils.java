/*
 * Answers questions about app processes: the current process name, whether it is the main process,
 * whether the app is in the foreground and whether a named process runs. The current name is found
 * by matching this pid in ActivityManager's running list, falling back to reading
 * /proc/<pid>/cmdline, and is cached in a static field once a non-empty name is found.
 * isMainProcess compares that running name with the process name declared in ApplicationInfo.
 */
package com.ximalaya.ting.android.xmutil;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.util.List;

public class ProcessUtils {
    private static final String logTag = "";
    /**
     * Filled by getCachedProcessName; an empty result is stored but not trusted, so lookups repeat
     * until a name is found.
     */
    private static String cachedProcessName;

    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        String processName = null;
        // The declared process name falls back to the package name, which is the default name of
        // an app's main process.
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo != null) {
            processName = applicationInfo.processName;
        }
        if (TextUtils.isEmpty(processName)) {
            processName = context.getPackageName();
        }
        String mainProcessName = getCachedProcessName(context);
        // The running name must equal the declared one exactly, e.g. declared com.example against
        // running com.example:push gives false.
        boolean isMainProcess = processName.equals(TextUtils.isEmpty(processName) ? "" : mainProcessName);
        return isMainProcess;
    }

    public static String getCachedProcessName(Context context) {
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }
        String processNameInternal = getProcessNameInternal(context);
        cachedProcessName = processNameInternal;
        return processNameInternal;
    }

    public static String getProcessNameInternal(Context context) {
        int pid = android.os.Process.myPid();
        // A null context or non-positive pid gives empty text without any lookup.
        if (context == null || pid <= 0) {
            return "";
        }
        ActivityManager activityManager = SystemServiceUtils.getActivityManager(context);
        if (activityManager != null) {
            try {
                // Linear scan for the entry whose pid equals ours; an exception or no match falls
                // through to the /proc read.
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                if (processes != null) {
                    ActivityManager.RunningAppProcessInfo process = null;
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        if (info.pid == pid) {
                            process = info;
                            break;
                        }
                    }
                    if (process != null) {
                        return process.processName;
                    }
                }
            } catch (Exception e) {
                Log.e(logTag, "getProcessNameInternal exception:" + e.getMessage());
            }

        }

        // Reads at most 128 bytes of the command line, so longer names are cut there.
        byte[] buffer = new byte[128];
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream("/proc/" + pid + "/cmdline");
            int len = inputStream.read(buffer);
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    // Stops at a zero byte or any byte with the high bit set, which is negative as
                    // a signed byte; cmdline separates arguments with zero bytes, so bytes a, p,
                    // p, 0 yield app.
                    if ((int) (buffer[i] & 0xFF) > 128 || buffer[i] <= 0) {
                        len = i;
                        break;
                    }
                }
                return new String(buffer, 0, len);
            } else {
                return "";
            }
        } catch (Exception e) {
            Log.e(logTag, "getProcessNameInternal exception:" + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        // Reached only when opening or reading /proc fails.
        return "";
    }

    public static boolean isAppInForeground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager activityManager = SystemServiceUtils.getActivityManager(context);
        if (activityManager == null) {
            return false;
        }
        List<RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
        if (runningAppProcessInfoList != null && !runningAppProcessInfoList.isEmpty()) {
            for (RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfoList) {
                // 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND, so only a process named
                // exactly like the package counts, and only at foreground importance; other
                // processes of the app are ignored.
                if (runningAppProcessInfo.processName.equals(context.getPackageName()) && runningAppProcessInfo.importance == 100) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isProcessRunning(Context context, String processName) {
        if (context == null || TextUtils.isEmpty(processName)) {
            return false;
        }
        ActivityManager activityManager = SystemServiceUtils.getActivityManager(context);
        List<ActivityManager.RunningAppProcessInfo> processes = null;
        try {
            // Errors from the query are printed and treated as no processes, so the method returns
            // false.
            processes = activityManager.getRunningAppProcesses();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Exact name match; a package name does not match its own suffixed processes such as
            // name:push.
            if (info.processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }
}
