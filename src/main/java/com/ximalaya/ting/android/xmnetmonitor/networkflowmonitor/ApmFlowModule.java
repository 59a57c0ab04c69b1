/*
 * Connects the "flow" APM module to the FlowMonitor singleton. init configures the monitor and
 * applies the config when that config is enabled. initForDebugger releases and then re-inits in
 * debug mode, and release tears the monitor down. init, initForDebugger and release each open and
 * close their body with AppMethodBeat.i and o calls that share one id, so their time can be
 * measured.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor;

import android.app.Application;

import androidx.annotation.RequiresApi;

import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.ApmModule;
import com.ximalaya.ting.android.apmbase.MonitorReporter;
import com.ximalaya.ting.android.apmbase.debugger.DebuggerCallback;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

/**
 * 描述：模块对外入口
 */
public class ApmFlowModule implements ApmModule {

    /**
     * Returns without touching FlowMonitor if any argument is null. A disabled config releases
     * FlowMonitor and returns without init or applyConfig.
     */
    @Override
    @RequiresApi(api = 8)
    public void init(Application application, ModuleConfig moduleConfig, boolean isApmDebug, MonitorReporter logger) {
        // Every return path passes AppMethodBeat.o the same id that AppMethodBeat.i received, so
        // the probe can pair this exit with the entry time it stored.
        AppMethodBeat.i(35053);
        if (moduleConfig == null || application == null || logger == null) {
            AppMethodBeat.o(35053);
            return;
        }
        if (!moduleConfig.isEnable()) {
            FlowMonitor.getInstance().release();
            AppMethodBeat.o(35053);
            return;
        }
        // The monitor is initialized with the config first, and the same config is then applied
        // through applyConfig.
        FlowMonitor.getInstance().init(application, moduleConfig, isApmDebug, logger);
        FlowMonitor.getInstance().applyConfig(moduleConfig);
        AppMethodBeat.o(35053);
    }

    /**
     * Earlier monitor state is released first. init then runs with a null config and debug forced
     * on, and applyConfig is not called.
     */
    @Override
    @RequiresApi(api = 8)
    public void initForDebugger(Application application, MonitorReporter logger) {
        AppMethodBeat.i(35054);
        if (application == null || logger == null) {
            AppMethodBeat.o(35054);
            return;
        }
        release(application);
        FlowMonitor.getInstance().init(application, null, true, logger);
        AppMethodBeat.o(35054);
    }

    @Override
    @RequiresApi(api = 5)
    public void release(Application application) {
        AppMethodBeat.i(35055);
        if (application == null) {
            AppMethodBeat.o(35055);
            return;
        }
        FlowMonitor.getInstance().release();
        AppMethodBeat.o(35055);
    }

    @Override
    public String getModuleName() {
        return "flow";
    }

    @Override
    public void saveData(Map<String, Object> dataMap) {

    }

    /**
     * Always returns null, so no debugger callback is attached for this module.
     */
    public DebuggerCallback connectDebugger(DebuggerCallback callback) {
        return null;
    }
}
