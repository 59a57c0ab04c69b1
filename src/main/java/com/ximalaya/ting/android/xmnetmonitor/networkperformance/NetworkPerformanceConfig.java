/*
 * Process-wide switches for request timing, read through getInstance. Each field is volatile, so a
 * change made on one thread is seen on other threads without locking. Everything starts off, with
 * no report callback, until set.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkperformance;

import com.ximalaya.ting.android.apmbase.ReportCallback;

/**
 * Whether request timings are collected, logged, and where they are reported.
 */
public class NetworkPerformanceConfig {
    private static final NetworkPerformanceConfig INSTANCE = new NetworkPerformanceConfig();

    private volatile boolean enabled;
    private volatile boolean debug;
    /**
     * Null until setReportCallback runs.
     */
    private volatile ReportCallback reportCallback;

    public static NetworkPerformanceConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public ReportCallback getReportCallback() {
        return reportCallback;
    }

    public void setReportCallback(ReportCallback reportCallback) {
        this.reportCallback = reportCallback;
    }
}
