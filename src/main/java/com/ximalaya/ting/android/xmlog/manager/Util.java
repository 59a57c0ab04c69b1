/*
 * Small static helpers for the logger: a process name usable in file names, a debuggable-build
 * check and a digits-only test.
 */
package com.ximalaya.ting.android.xmlog.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmutil.ProcessUtils;

public class Util {

    /**
     * The current process name with ':' replaced, fit for file names.
     */
    public static String getProcessName(Context context) {
        String name = ProcessUtils.getCachedProcessName(context);
        if (TextUtils.isEmpty(name)) {
            // Falls back to the package name, or to "main" without a context; the replace turns
            // "com.app:push" into "com.app_push".
            name = context != null ? context.getPackageName() : "main";
        }
        return name.replace(':', '_');
    }

    public static boolean isApkInDebug(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        // True only when the app's flags mark it debuggable; a null context gives false.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Character.isDigit accepts any Unicode digit, while signs and points fail, so "-1" and "1.5"
     * give false, as do null and "".
     */
    public static boolean isNumber(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
