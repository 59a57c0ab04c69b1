/*
 * Lazily creates one shared four-thread pool for background work, and creates a new one when a
 * task arrives after shutDown.
 */
package com.ximalaya.ting.android.hybridview.utils;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统一线程池处理
 */
public class ThreadPool {

    private static final int POOL_SIZE = 4;

    private static ExecutorService EXECUTOR;
    private static final String TAG = "ThreadPool";

    private static synchronized void initExecutor() {
        if (EXECUTOR == null || EXECUTOR.isShutdown()) {
            EXECUTOR = Executors.newFixedThreadPool(POOL_SIZE);
        }
    }

    /**
     * The command must be non-null because its class name is logged first. All three methods lock
     * the class, so creation and shutdown cannot interleave with submission.
     */
    public static synchronized void execute(Runnable command) {
        Log.i(TAG,"execute:"+command.getClass().getName());
        initExecutor();
        EXECUTOR.execute(command);
    }

    public static synchronized void shutDown() {
        if (EXECUTOR != null && !EXECUTOR.isShutdown()) {
            EXECUTOR.shutdown();
        }
    }

}
