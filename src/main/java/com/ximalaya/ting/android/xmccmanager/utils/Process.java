/*
 * Looks up a process name by pid: on Android P and later the framework answers for the caller's
 * own process, and otherwise the kernel's cmdline file is read.
 */
package com.ximalaya.ting.android.xmccmanager.utils;

import android.app.Application;
import android.os.Build;

import java.io.FileInputStream;

/**
 * Names the process a pid runs in, so that work meant for the main process only runs there.
 */
public class Process {

    public static String getProcessName(int pid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && pid == android.os.Process.myPid()) {
            return Application.getProcessName();
        }
        // cmdline holds NUL-separated arguments, and the name is the bytes before the first NUL,
        // so "com.app:push\0" gives "com.app:push"; at most 256 bytes are read, and an empty file
        // makes read return -1, giving "".
        try (FileInputStream in = new FileInputStream("/proc/" + pid + "/cmdline")) {
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end).trim();
        } catch (Exception e) {
            return null;
        }
    }
}
