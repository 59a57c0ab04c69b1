/*
 * Drives the CpuMonitor2 singleton from the APM module lifecycle. init starts it and sets its
 * sample interval from the config, and release stops it. init checks only the config, so a null
 * application or reporter is passed straight to CpuMonitor2.start.
 */
package com.ximalaya.ting.android.cpumonitor;

import android.app.Application;

import com.ximalaya.ting.android.apmbase.ApmModule;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.MonitorReporter;
import com.ximalaya.ting.android.apmbase.debugger.DebuggerCallback;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

public class ApmCpuModule implements ApmModule
{

    @Override
    public void init(Application application, ModuleConfig config, boolean debug, MonitorReporter reporter)
    {
        AppMethodBeat.i(24273);
        // A null or disabled config returns before the monitor is started.
        if (config == null || !config.isEnable())
        {
            AppMethodBeat.o(24273);
            return;
        }
        CpuMonitor2.getInstance().start(application, reporter);
        CpuMonitor2.getInstance().setSampleInterval(config.getSampleInterval());
        AppMethodBeat.o(24273);
    }

    @Override
    public void initForDebugger(Application application, MonitorReporter reporter)
    {
        AppMethodBeat.i(24274);
        // The debugger path skips any config or enable check and always uses a 20000 interval.
        CpuMonitor2.getInstance().start(application, reporter);
        CpuMonitor2.getInstance().setSampleInterval(20000L);
        AppMethodBeat.o(24274);
    }

    @Override
    public void saveData(Map<String, Object> map)
    {
    }

    @Override
    public void release(Application application)
    {
        AppMethodBeat.i(24275);
        CpuMonitor2.getInstance().stop();
        AppMethodBeat.o(24275);
    }

    @Override
    public String getModuleName()
    {
        // Returned as a literal here rather than from a constant field.
        return "cpu";
    }

    public DebuggerCallback connectDebugger(DebuggerCallback callback)
    {
        return null;
    }
}
