/*
 * Connects the "imNetwork" module to the PCMonitor singleton. init sets debug mode, the cache, the
 * reporter and the enabled flag; release stops the report thread; report forwards each map to the
 * monitor.
 */
package com.ximalaya.ting.android.xmnetmonitor.im;

import android.app.Application;

import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.ReportCallback;
import com.ximalaya.ting.android.apmbase.report.ReportPayload;

import java.util.Map;

public class ImModule {

    final static String MODULE_NAME = "imNetwork";

    public void init(Application application, ModuleConfig moduleConfig, boolean z, ReportCallback iReportCallback) {
        // With no config nothing is set up, so PCMonitor stays disabled and reports are dropped.
        if (moduleConfig == null) {
            return;
        }

        // Debug is set before init so that init's own log line respects it.
        PCMonitor.getInstance().setDebug(z);

        PCMonitor.getInstance().init(application, iReportCallback);

        PCMonitor.getInstance().setEnabled(moduleConfig.isEnable());

    }

    public void release(Application application) {
        PCMonitor.getInstance().release();
    }

    public void report(Map<String, Object> map) {

        PCMonitor.getInstance().report(map);

    }

    public ReportPayload onBeforeReport(ReportPayload uploadPayload) {
        // Returns null rather than passing the payload through.
        return null;
    }

    public String getModuleName() {
        return MODULE_NAME;
    }

    public void onInit(Application application, ReportCallback iReportCallback) {
    }
}
