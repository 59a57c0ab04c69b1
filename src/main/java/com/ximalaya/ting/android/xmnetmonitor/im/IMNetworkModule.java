/*
 * Connects IM network monitoring to the ApmModule lifecycle by forwarding to the
 * ImNetworkDataManager singleton. Unlike the other modules, a disabled config does not cause an
 * early return. The manager is still initialized, and the enable flag is passed to it through
 * setEnable. release stops the manager, and saveData hands debugger data straight to it.
 */
package com.ximalaya.ting.android.xmnetmonitor.im;

import android.app.Application;

import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.ApmModule;
import com.ximalaya.ting.android.apmbase.MonitorReporter;
import com.ximalaya.ting.android.apmbase.debug.DebuggerCallback;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

public class IMNetworkModule implements ApmModule {
    static final String MODULE_NAME = "imNetwork";

    @Override
    public void init(Application application, ModuleConfig config, boolean isDebug, MonitorReporter moduleLogger) {
        AppMethodBeat.i(35036);
        // Only config is null-checked; application and the reporter are passed on as given, even
        // if null.
        if(config == null){
            AppMethodBeat.o(35036);
            return;
        }

        // The debug flag is set before init, so it is already in place when the manager
        // initializes.
        ImNetworkDataManager.getInstance().setDebug(isDebug);
        ImNetworkDataManager.getInstance().init(application,moduleLogger);
        ImNetworkDataManager.getInstance().setEnable(config.isEnable());
        AppMethodBeat.o(35036);
    }

    @Override
    public void initForDebugger(Application application, MonitorReporter moduleLogger) {

    }

    @Override
    public void release(Application application) {
        AppMethodBeat.i(35037);
        // Stops the manager unconditionally, without any null check on application.
        ImNetworkDataManager.getInstance().stop();
        AppMethodBeat.o(35037);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    public DebuggerCallback connectDebugger(DebuggerCallback outputConstance) {
        return null;
    }

    @Override
    public void saveData(Map<String, Object> debuggerData) {
        AppMethodBeat.i(35038);
        // The whole debugger map goes to the manager as is, with no checks here.
        ImNetworkDataManager.getInstance().saveData(debuggerData);
        AppMethodBeat.o(35038);
    }
}
