/*
 * Queues the runnable on the main looper; it runs later, even if posted from the main thread.
 */
package com.ximalaya.ting.android.upload.e;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil {

    public static void runOnMainThread(Runnable r){
        new Handler(Looper.getMainLooper()).post(r);
    }
}
