/*
 * Ties the BusyThreadMonitor singleton to the APM module lifecycle. init starts the monitor with
 * the reporter and application and then applies the config. It does this only when application,
 * config and reporter are all non-null and the config is enabled. release stops the monitor,
 * debugger setup and saveData do nothing, and connectDebugger returns null.
 */
package com.ximalaya.ting.android.cpumonitor;

import android.app.Application;

import com.ximalaya.ting.android.apmbase.ApmModule;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.MonitorReporter;
import com.ximalaya.ting.android.apmbase.debugger.DebuggerCallback;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

public class ApmBusyThreadModule implements ApmModule
{
    private final static String MODULE_NAME = "busyThread";

    @Override
    public void init(Application application, ModuleConfig config, boolean debug, MonitorReporter reporter)
    {
        AppMethodBeat.i(24257);
        if (application == null || config == null || reporter == null)
        {
            AppMethodBeat.o(24257);
            return;
        }

        // A disabled config starts nothing here, yet release below still calls stop.
        if (config.isEnable())
        {
            BusyThreadMonitor.getInstance().start(reporter, application);
            BusyThreadMonitor.getInstance().setConfig(config);
        }
        AppMethodBeat.o(24257);
    }

    @Override
    public void initForDebugger(Application application, MonitorReporter reporter)
    {
    }

    @Override
    public void saveData(Map<String, Object> map)
    {
    }

    @Override
    public void release(Application application)
    {
        AppMethodBeat.i(24258);
        // Called unconditionally, including when init returned early and the monitor was never
        // started.
        BusyThreadMonitor.getInstance().stop();
        AppMethodBeat.o(24258);
    }

    @Override
    public String getModuleName()
    {
        return MODULE_NAME;
    }

    public DebuggerCallback connectDebugger(DebuggerCallback callback)
    {
        return null;
    }
}
