/*
 * Names each executor's single worker thread. A replacement thread, created after a task throws,
 * gets the same name.
 */
package com.ximalaya.huibenguan.android.jssdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors whose threads carry a name, so they can be told apart in a thread dump.
 */
public class ThreadUtil {

    public static ExecutorService newSingleThreadExecutor(final String name) {
        return Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, name));
    }
}
