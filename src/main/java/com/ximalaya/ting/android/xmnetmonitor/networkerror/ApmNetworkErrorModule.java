/*
 * Connects network error monitoring to the ApmModule lifecycle through the NetworkErrorDataManager
 * singleton. It also keeps its own enable flag and reporter. init and initForDebugger set those
 * fields and initialize the manager; release clears the flag and stops it. saveData turns one
 * socket result, given as a map, into NetDataModel JSON. It wraps that JSON in an UploadModel and
 * reports it directly, but only while the module is enabled.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkerror;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.debug.DebuggerCallback;
import com.ximalaya.ting.android.apmbase.ApmModule;
import com.ximalaya.ting.android.apmbase.MonitorReporter;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApmNetworkErrorModule implements ApmModule {
    private static final String MODULE_NAME = "networkerror";
    /**
     * Gates the report in saveData. It is set by init and initForDebugger and cleared by release.
     */
    private boolean isEnable = false;
    /**
     * Kept for saveData's direct report. release does not clear it.
     */
    private MonitorReporter iModuleLogger;

    @Override
    public void init(Application application, ModuleConfig config, boolean isDebug, MonitorReporter moduleLogger) {
        AppMethodBeat.i(35049);
        if (application == null || config == null || moduleLogger == null) {
            AppMethodBeat.o(35049);
            return;
        }
        // Both fields are assigned before the enable check, so a disabled init still records false
        // and stores the reporter.
        isEnable = config.isEnable();
        iModuleLogger = moduleLogger;
        if (!config.isEnable()) { //模块不开启，停止网络请求检测
            NetworkErrorDataManager.getInstance().stop();
            AppMethodBeat.o(35049);
            return;
        }

        NetworkErrorDataManager.getInstance().init(application, moduleLogger, isDebug);
        NetworkErrorDataManager.getInstance().setConfig(config);
        AppMethodBeat.o(35049);
    }

    @Override
    public void initForDebugger(Application application, MonitorReporter moduleLogger) {
        AppMethodBeat.i(35050);
        if (moduleLogger == null || application == null) {
            AppMethodBeat.o(35050);
            return;
        }

        // Debugger mode forces the module on, whatever any config says.
        isEnable = true;
        iModuleLogger = moduleLogger;
        NetworkErrorDataManager.getInstance().init(application, moduleLogger, true);
        // Passes a null config to the manager in debugger mode, unlike init.
        NetworkErrorDataManager.getInstance().setConfig(null);
        AppMethodBeat.o(35050);
    }

    @Override
    public void release(Application application) {
        AppMethodBeat.i(35051);
        if (application == null) {
            AppMethodBeat.o(35051);
            return;
        }
        // After release, saveData still builds the model but skips the report.
        isEnable = false;
        NetworkErrorDataManager.getInstance().stop();
        AppMethodBeat.o(35051);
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
        AppMethodBeat.i(35052);
        // A null or empty map is ignored.
        if (debuggerData == null || debuggerData.size() == 0) {
            AppMethodBeat.o(35052);
            return;
        }
        try {
            String url = (String) debuggerData.get("url");
            // The (int) casts unbox Integer values. A missing key or a value of another type
            // throws, and the catch below absorbs it.
            int ipType = (int) debuggerData.get("ipType");
            int code = (int) debuggerData.get("code");
            String errorMessage = (String) debuggerData.get("errorMessage");
            // Results with code 0 or an empty URL are dropped.
            if (code == 0 || TextUtils.isEmpty(url)) {
                AppMethodBeat.o(35052);
                return;
            }
            List<NetworkErrorModel> networkErrorModelList = new ArrayList<>();
            NetworkErrorModel networkErrorModel;
            // Counted as a success only when there is no message and the code is below 400. For
            // example, code 200 gives successNum 1, errorNum 0 and an empty errorTypes list.
            if (TextUtils.isEmpty(errorMessage) && code < 400) {
                List<NetworkErrorModel.ErrorType> errorTypes = new ArrayList<>();
                networkErrorModel = new NetworkErrorModel();
                // The full URL is stored as the domain; service and protocol are fixed to "path"
                // and "socket".
                networkErrorModel.domain = url;
                networkErrorModel.service = "path";
                networkErrorModel.protocol = "socket";
                networkErrorModel.ipType = ipType;
                networkErrorModel.successNum = 1;
                networkErrorModel.errorNum = 0;
                networkErrorModel.errorTypes = errorTypes;
                networkErrorModelList.add(networkErrorModel);
            } else {
                NetworkErrorModel.ErrorType errorType = new NetworkErrorModel.ErrorType();
                // A non-empty message wins over the code. Code 200 with message "timeout" records
                // error "timeout", while code 404 with no message records error "404".
                if (!TextUtils.isEmpty(errorMessage)) {
                    errorType.error = errorMessage;
                } else {
                    errorType.error = String.valueOf(code);
                }
                errorType.num = 1;
                List<NetworkErrorModel.ErrorType> errorTypes = new ArrayList<>();
                errorTypes.add(errorType);
                networkErrorModel = new NetworkErrorModel();
                networkErrorModel.domain = url;
                networkErrorModel.service = "path";
                networkErrorModel.protocol = "socket";
                networkErrorModel.ipType = ipType;
                networkErrorModel.successNum = 0;
                networkErrorModel.errorNum = 1;
                networkErrorModel.errorTypes = errorTypes;
                networkErrorModelList.add(networkErrorModel);
            }

            NetDataModel netDataModel = new NetDataModel();
            netDataModel.net_error_data = networkErrorModelList;
            // Start and end are read by two separate clock calls, so they mark the same moment to
            // within a millisecond or so.
            netDataModel.timeStart = System.currentTimeMillis();
            netDataModel.timeEnd = System.currentTimeMillis();
            String json = new Gson().toJson(netDataModel);

            // UploadModel wraps the already serialized JSON string.
            NetworkErrorDataManager.UploadModel uploadModel = new NetworkErrorDataManager.UploadModel(json);

            if (isEnable && iModuleLogger != null) {
                // MODULE_NAME is passed as both the module name and the subtype, with type "apm".
                iModuleLogger.report(MODULE_NAME, "apm", MODULE_NAME, uploadModel);
            }
        } catch (Exception e) {
            // Any exception, including a failed cast, is printed, and nothing is reported.
            e.printStackTrace();
        }
        AppMethodBeat.o(35052);
    }

}
