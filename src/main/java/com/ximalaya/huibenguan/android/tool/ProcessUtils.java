/*
 * Finds the name of the current process, first from ActivityManager's running-process list and
 * otherwise from /proc/<pid>/cmdline, and caches it in a static field. isMainProcess compares that
 * name with the package name.
 */
package com.ximalaya.huibenguan.android.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ProcessUtils {


    private static String processName;

    /**
     * A name containing a colon belongs to a secondary process such as package:remote; a null name
     * also gives false.
     */
    public static boolean isMainProcess(Context applicationContext) {
        String pname = getProcessName(applicationContext);

        if (pname != null && pname.contains(":")) return false;

        return pname != null && pname.equals(applicationContext.getPackageName());
    }

    public static String getProcessName(Context applicationContext) {
        if(!TextUtils.isEmpty(processName))return processName;
        try {
            int myPid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo procInfo : mActivityManager.getRunningAppProcesses()) {
                if (procInfo.pid == myPid) {
                    return processName = procInfo.processName;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // A null or empty result is stored too, but the emptiness check at the top means the
        // lookup runs again on the next call.
        return processName = readProcessNameFromProc();
    }

    private static String readProcessNameFromProc() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
            int c;
            StringBuilder builder = new StringBuilder();
            // cmdline ends the name with a NUL byte, so reading stops at 0 as well as at end of
            // stream (-1).
            while ((c = reader.read()) > 0) {
                builder.append((char) c);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
