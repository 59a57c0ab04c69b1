/*
 * Helpers that run work on, or assert, the Android main thread by comparing the current Looper
 * with the main one.
 */
package com.ximalaya.ting.android.hybridview.utils;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.hybridview.JsSdkLogger;

public class ThreadUtils {

    private static final String TAG = "ThreadUtils";

    /**
     * runOnUiThread
     *
     * @param runnable runnable
     */
    public static void runOnUiThread(Runnable runnable, Handler handler) {
        if (runnable == null) {
            JsSdkLogger.w(TAG, "runnable is null");
        } else {
            // On the main thread the runnable runs at once and synchronously. Elsewhere it is
            // posted to the given handler, which must then be non-null.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }
    }

    public static void checkMain() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("should call on main thread");
        }
    }
}
