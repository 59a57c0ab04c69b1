/*
 * Feeds socket-level network timing records into the APM reporter. init or initForDebugger stores
 * the reporter, sets the local isEnable flag and configures the NetworkPerformanceMonitor
 * singleton. saveData turns a map of timings into a NetworkPerformanceModel and logs it only while
 * isEnable is set and a reporter is stored. release clears isEnable and disables the singleton,
 * but keeps the stored reporter.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkperformance;

import android.app.Application;
import android.text.TextUtils;

import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.ApmModule;
import com.ximalaya.ting.android.apmbase.MonitorReporter;
import com.ximalaya.ting.android.apmbase.debugger.DebuggerCallback;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

/**
 * 描述：网络性能监控
 */
public class ApmNetworkPerformanceModule implements ApmModule {
    /**
     * Set by init or initForDebugger; saveData skips logging while it is null.
     */
    private MonitorReporter iModuleLogger;

    /**
     * Gates logging in saveData independently of the singleton's own enable flag.
     */
    private boolean isEnable;

    @Override
    public void init(Application application, ModuleConfig moduleConfig, boolean debuggable, MonitorReporter logger) {
        AppMethodBeat.i(35193);
        // A null or disabled config leaves the stored reporter, isEnable and the singleton exactly
        // as they were.
        if (moduleConfig == null || !moduleConfig.isEnable()) {
            AppMethodBeat.o(35193);
            return;
        }
        this.iModuleLogger = logger;
        isEnable = true;
        NetworkPerformanceMonitor.getInstance().setLogger(logger);
        NetworkPerformanceMonitor.getInstance().setDebug(debuggable);
        // moduleConfig.isEnable() is always true here, because the disabled case returned above.
        NetworkPerformanceMonitor.getInstance().setEnable(moduleConfig.isEnable());
        AppMethodBeat.o(35193);
    }

    /**
     * The monitor singleton and this module's isEnable and iModuleLogger are switched on here, so
     * saveData logs debugger records too.
     */
    @Override
    public void initForDebugger(Application application, MonitorReporter logger) {
        AppMethodBeat.i(35194);
        this.iModuleLogger = logger;
        isEnable = true;
        NetworkPerformanceMonitor.getInstance().setEnable(true);
        NetworkPerformanceMonitor.getInstance().setDebug(true);
        NetworkPerformanceMonitor.getInstance().setLogger(logger);

        AppMethodBeat.o(35194);

    }

    @Override
    public void release(Application application) {
        AppMethodBeat.i(35195);
        // The stored reporter is kept, so a later initForDebugger or init only needs to set the
        // flag again.
        isEnable = false;
        NetworkPerformanceMonitor.getInstance().setEnable(false);
        AppMethodBeat.o(35195);
    }

    @Override
    public void saveData(Map<String, Object> dataMap) {
        AppMethodBeat.i(35196);
        // A null or empty map returns before any cast, so the probe exit still runs on this path.
        if (dataMap == null || dataMap.size() == 0) {
            AppMethodBeat.o(35196);
            return;
        }

        try {
            // Each value is unboxed from the map: a missing key or a value that is not an Integer
            // throws, and the catch below drops the whole record before any model is built.
            int code = (int) dataMap.get("code");
            String url = (String) dataMap.get("url");
            int dnsTime = (int) dataMap.get("dnsTime");
            int connectionTime = (int) dataMap.get("connectionTime");
            int ttfb = (int) dataMap.get("ttfb");
            int latency = (int) dataMap.get("latency");
            int contentTime = (int) dataMap.get("contentTime");
            int requestHeaderCount = (int) dataMap.get("requestHeaderCount");
            int requestBodyCount = (int) dataMap.get("requestBodyCount");
            int responseHeaderCount = (int) dataMap.get("responseHeaderCount");
            int responseBodyCount = (int) dataMap.get("responseBodyCount");
            // This check runs only after every field has been read, so a record with code 0 or an
            // empty url is skipped even when all its timings are present.
            if(code == 0 || TextUtils.isEmpty(url)){
                AppMethodBeat.o(35196);
                return;
            }
            NetworkPerformanceModel networkPerformanceModel = new NetworkPerformanceModel();
            networkPerformanceModel.code = code;
            // The url is wrapped in fixed markers, e.g. "host:443" becomes
            // "socket###host:443###path".
            networkPerformanceModel.url = "socket###" + url + "###path";
            networkPerformanceModel.dnsTime = dnsTime;
            networkPerformanceModel.connectionTime = connectionTime;
            networkPerformanceModel.ttfb = ttfb;
            networkPerformanceModel.contentTime = contentTime;
            networkPerformanceModel.latency = latency;

            networkPerformanceModel.requestHeaderCount = requestHeaderCount;
            networkPerformanceModel.requestBodyCount = requestBodyCount;
            networkPerformanceModel.responseHeaderCount = responseHeaderCount;
            networkPerformanceModel.responseBodyCount = responseBodyCount;

            // After release isEnable is false, so records passed in later are still built but not
            // logged.
            if(isEnable && iModuleLogger != null){
                iModuleLogger.log("network", "apm", "network", networkPerformanceModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppMethodBeat.o(35196);
    }



    /**
     * Always returns null; no debugger hook is provided.
     */
    public DebuggerCallback connectDebugger(DebuggerCallback callback) {
        return null;
    }



    /**
     * The same "network" string is passed to the reporter as the first and third log arguments in
     * saveData.
     */
    @Override
    public String getModuleName() {
        return "network";
    }
}
