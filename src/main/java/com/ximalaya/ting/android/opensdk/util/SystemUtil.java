/*
 * Helpers that report screen state and read this process's out-of-memory adjustment value, either
 * by reading the proc file directly or by running a shell command. runCmd underlies the command
 * variant and returns the collected output as one lowercased, trimmed string.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;

import com.ximalaya.ting.android.xmutil.SystemServiceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SystemUtil {

    /**
     * 判断当前屏幕是否处于点亮状态
     */
    public static boolean isScreenOn(Context context) {
        return SystemServiceUtils.isScreenOn(context);
    }

    /**
     * Reads only the first line of /proc/<pid>/oom_adj for the current process. Any Throwable,
     * including an empty file where readLine gives null, yields "".
     */
    public static String getProOomAdjByFile() {
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/oom_adj");
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String result = reader.readLine().trim();
            reader.close();
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    @Deprecated
    public static String getProOomAdj() {
        int pid = android.os.Process.myPid();
        try {
            // Runs the read through runCmd, so the result is lowercased and trimmed. It is "" when
            // the command produces no output.
            String result = SystemUtil.runCmd("cat proc/" + pid + "/oom_adj");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String runCmd(String cmd) {
        Runtime runtime = Runtime.getRuntime();
        BufferedReader reader = null;
        StringBuilder b = null;
        try {
            // Waits for the process to exit before reading its stdout. Lines are appended with no
            // separator, so output "A\nB" becomes "ab". If exec throws, b stays null and "" is
            // returned.
            Process proc = runtime.exec(cmd.trim());
            proc.waitFor();
            InputStream is = proc.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));

            String newline;
            b = new StringBuilder();
            while ((newline = reader.readLine()) != null)
                b.append(newline);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return b != null ? b.toString().toLowerCase().trim() : "";
    }
}
