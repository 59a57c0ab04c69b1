/*
 * Creates handler threads already started, so getLooper returns without waiting. The caller owns
 * each thread and must quit it.
 */
package com.ximalaya.ting.android.xmuimonitorbase.util;

import android.os.HandlerThread;

/**
 * Hands out started handler threads, so a Handler can be made on their looper at once.
 */
public class HandlerThreadFactory {

    public static HandlerThread newHandlerThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread;
    }
}
