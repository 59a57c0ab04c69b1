/*
 * Records the time of the first start call only, once per process.
 */
package com.ximalaya.ting.android.xmuimonitorbase.trace;

import com.ximalaya.ting.android.xmuimonitorbase.util.Logger;

/**
 * Started once, when method tracing begins; remembers when that was.
 */
public class TraceManager {

    private static long startTime;

    public static synchronized void start() {
        // 0 means not yet started; later calls keep the first time.
        if (startTime != 0) {
            return;
        }
        startTime = System.currentTimeMillis();
        Logger.info("TraceManager", "trace start at %s", startTime);
    }
}
