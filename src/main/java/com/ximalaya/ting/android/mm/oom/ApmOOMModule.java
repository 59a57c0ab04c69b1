/*
 * Registers an APM module named "oom" whose hooks are all empty. init, release, initForDebugger
 * and saveData do nothing, and connectDebugger returns null, so loading this module starts no
 * monitoring from this class.
 */
package com.ximalaya.ting.android.mm.oom;

import android.app.Application;

import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.debugger.DebuggerCallback;
import com.ximalaya.ting.android.apmbase.ApmModule;
import com.ximalaya.ting.android.apmbase.MonitorReporter;

import java.util.Map;

public class ApmOOMModule implements ApmModule
{
    private static final String MODULE_NAME = "oom";

    @Override
    public String getModuleName()
    {
        return MODULE_NAME;
    }

    /**
     * The config and reporter are ignored, so the module's enable flag has no effect here.
     */
    @Override
    public void init(Application application, ModuleConfig monitorConfig, boolean debug, MonitorReporter monitorReporter)
    {
    }

    @Override
    public void release(Application application)
    {
    }

    @Override
    public void initForDebugger(Application application, MonitorReporter reporter) {

    }

    @Override
    public void saveData(Map<String,Object> json) {

    }

    public DebuggerCallback connectDebugger(DebuggerCallback debuggerCallback) {
        return null;
    }
}
