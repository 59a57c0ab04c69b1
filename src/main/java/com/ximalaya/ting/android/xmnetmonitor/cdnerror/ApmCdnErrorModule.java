/*
 * Connects CDN error monitoring to the ApmModule lifecycle by forwarding to the
 * CdnErrorDataManager singleton. init stops the manager when the config is disabled, or else
 * initializes it with the reporter and debug flag and then applies the config. release stops it.
 * Each method body is wrapped in a matching AppMethodBeat.i/o pair with the same id, and every
 * early return closes its pair first.
 */
package com.ximalaya.ting.android.xmnetmonitor.cdnerror;

import android.app.Application;

import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.ApmModule;
import com.ximalaya.ting.android.apmbase.MonitorReporter;
import com.ximalaya.ting.android.apmbase.debug.DebuggerCallback;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

public class ApmCdnErrorModule implements ApmModule {

    public static final String MODULE_NAME = "cdn";

    @Override
    public void init(Application application, ModuleConfig config, boolean isDebug, MonitorReporter moduleLogger) {
        AppMethodBeat.i(35198);
        // A null argument returns without touching the manager, so whatever state it already had
        // is kept.
        if(application == null || config == null || moduleLogger == null){
            AppMethodBeat.o(35198);
            return;
        }
        if(!config.isEnable()){ //模块不开启，停止网络请求检测
            CdnErrorDataManager.getInstance().stop();
            AppMethodBeat.o(35198);
            return;
        }

        // The manager is initialized before the config is applied to it.
        CdnErrorDataManager.getInstance().init(application, moduleLogger,isDebug);
        CdnErrorDataManager.getInstance().setConfig(config);
        AppMethodBeat.o(35198);
    }

    @Override
    public void initForDebugger(Application application, MonitorReporter moduleLogger) {

    }

    @Override
    public void release(Application application) {
        AppMethodBeat.i(35199);
        // A null application returns early and leaves the manager running.
        if(application == null){
            AppMethodBeat.o(35199);
            return;
        }
        CdnErrorDataManager.getInstance().stop();
        AppMethodBeat.o(35199);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    /**
     * No debugger connection is offered, so this always returns null.
     */
    public DebuggerCallback connectDebugger(DebuggerCallback outputConstance) {
        return null;
    }

    @Override
    public void saveData(Map<String, Object> debuggerData) {

    }

}
