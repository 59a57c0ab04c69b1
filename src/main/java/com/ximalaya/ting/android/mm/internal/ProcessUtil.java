/*
 * Returns the process name: from the platform on Android P and later, otherwise from
 * /proc/self/cmdline.
 */
package com.ximalaya.ting.android.mm.internal;

import android.app.Application;
import android.os.Build;

import java.io.FileInputStream;

/**
 * The name of the current process.
 */
public class ProcessUtil {

    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            // Reads at most 256 bytes and stops at the first NUL, which ends the name in cmdline;
            // a longer name is cut off.
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end).trim();
        } catch (Exception e) {
            // Any read failure gives an empty string.
            return "";
        }
    }
}
