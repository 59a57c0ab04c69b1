package com.ximalaya.ting.kid.baseutils;

/**
 * Ends a process of the app.
 */
public final class UploadDispatcher {

    private UploadDispatcher() {
    }

    public static void killProcess(int pid) {
        android.os.Process.killProcess(pid);
    }
}
