/*
 * Connects the memory monitor to the APM module framework. init hands the application and
 * reporter, then the config, to the MemoryMonitor singleton, but only when all three arguments are
 * non-null and the config is enabled. release always tears that singleton down, and the debugger
 * and data-saving hooks do nothing.
 */
package com.ximalaya.ting.android.mm.memoryinfo;

import android.app.Application;

import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.ApmModule;
import com.ximalaya.ting.android.apmbase.MonitorReporter;
import com.ximalaya.ting.android.apmbase.debugger.DebuggerCallback;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

public class ApmMemoryInfoModule implements ApmModule
{
    public static final String MODULE_NAME = "memory";

    @Override
    public String getModuleName()
    {
        return MODULE_NAME;
    }

    @Override
    public void init(Application application, ModuleConfig config,boolean isDebug, MonitorReporter reporter)
    {
        AppMethodBeat.i(23739);
        // Each early return still calls AppMethodBeat.o with the same id as the opening i call, so
        // every exit path is paired.
        if (application == null || config == null || reporter == null)
        {
            AppMethodBeat.o(23739);
            return;
        }


        // A disabled config leaves the monitor uninitialised.
        if(config.isEnable())
        {
            MemoryMonitor.getInstance().init(application, reporter);
            MemoryMonitor.getInstance().setConfig(config);
        }
        AppMethodBeat.o(23739);

    }

    @Override
    public void release(Application application)
    {
        AppMethodBeat.i(23740);
        MemoryMonitor.getInstance().release();
        AppMethodBeat.o(23740);
    }

    @Override
    public void initForDebugger(Application application, MonitorReporter reporter) {

    }

    @Override
    public void saveData(Map<String,Object> json) {

    }

    /**
     * Returns null, so no debugger callback is offered.
     */
    public DebuggerCallback connectDebugger(DebuggerCallback debuggerCallback) {
        return null;
    }
}
