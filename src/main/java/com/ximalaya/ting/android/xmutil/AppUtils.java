/*
 * Small app checks: debuggable build, main process and process name, the last two handed to
 * ProcessUtils.
 */
package com.ximalaya.ting.android.xmutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppUtils {

    public static boolean isDebuggable(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        // FLAG_DEBUGGABLE comes from the manifest's debuggable setting; a null context or null
        // info gives false.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isMainProcess(Context context) {
        return ProcessUtils.isMainProcess(context);
    }

    public static String getProcessName(Context context) {
        return ProcessUtils.getCachedProcessName(context);
    }
}
