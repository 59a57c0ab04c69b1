/*
 * Public entry point that switches network error collection on or off through
 * NetworkErrorDataManager and reports one-off request results directly. init enables the manager
 * only when the module config is enabled, and stops it otherwise. reportRequestError builds a
 * one-entry batch from a result map and sends it to the callback immediately, without the
 * manager's aggregation or file cache.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkerror;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.ReportCallback;
import com.ximalaya.ting.android.apmbase.data.ApmData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NetworkErrorMonitor {
    private ReportCallback uploadCallback;
    private static final String MODULE_NAME = "networkerror";
    /**
     * Gates reportRequestError; set from the config in init, forced true in initWithCallback,
     * cleared by stop.
     */
    private boolean enabled;

    /**
     * Null arguments leave all state unchanged. A disabled config stops the manager instead of
     * starting it, so init can also switch collection off.
     */
    public void init(Application application, ModuleConfig moduleConfig, boolean fileCacheEnabled, ReportCallback reportCallback) {
        if (application == null || moduleConfig == null || reportCallback == null) {
            return;
        }
        enabled = moduleConfig.isEnable();
        this.uploadCallback = reportCallback;
        if (!moduleConfig.isEnable()) {
            NetworkErrorDataManager.getInstance().stop();
            return;
        }
        // The manager's init must come before applyConfig, because applyConfig returns early until
        // the manager is initialized.
        NetworkErrorDataManager.getInstance().init(application, reportCallback, fileCacheEnabled);
        NetworkErrorDataManager.getInstance().applyConfig(moduleConfig);
    }

    public void initWithCallback(Application application, ReportCallback reportCallback) {
        if (reportCallback == null || application == null) {
            return;
        }
        enabled = true;
        this.uploadCallback = reportCallback;
        // File caching is always on for this entry point.
        NetworkErrorDataManager.getInstance().init(application, reportCallback, true);
        NetworkErrorDataManager.getInstance().applyConfig(null);

    }

    public void stop(Application application) {
        if (application == null) {
            return;
        }
        enabled = false;
        NetworkErrorDataManager.getInstance().stop();
    }

    public String getModuleName() {
        return MODULE_NAME;
    }

    public ApmData transform(ApmData event) {
        return null;
    }

    /**
     * The map must hold "url", "ipType", "code" and "errorMessage". A missing ipType or code fails
     * when unboxed, and a wrong type fails the cast; both exceptions are caught, so nothing is
     * reported.
     */
    public void reportRequestError(Map<String,Object> data) {
        if(data==null||data.size()==0){
            return;
        }
        try {
            String url = (String) data.get("url");
            int ipType = (int) data.get("ipType");
            int code = (int) data.get("code");
            String errorMessage = (String) data.get("errorMessage");
            // A code of 0 or an empty url is not treated as a result.
            if (code == 0 || TextUtils.isEmpty(url)) {
                return;
            }
            List<NetworkErrorModel> netData = new ArrayList<>();
            // A result counts as a failure if it has an error message or a code of at least 400.
            // The message is preferred as the error string; for example, code 503 with no message
            // gives error "503", errorNum 1.
            if (!TextUtils.isEmpty(errorMessage) || code >= 400) {
                NetworkErrorModel.ErrorType errorType = new NetworkErrorModel.ErrorType();
                if (!TextUtils.isEmpty(errorMessage)) {
                    errorType.error = errorMessage;
                } else {
                    errorType.error = String.valueOf(code);
                }
                errorType.num = 1;
                List<NetworkErrorModel.ErrorType> errorTypes = new ArrayList<>();
                errorTypes.add(errorType);
                NetworkErrorModel errorModel = new NetworkErrorModel();
                // The whole url is used as the domain, with a fixed service and protocol, so these
                // entries never merge with host-based entries from the manager.
                errorModel.domain = url;
                errorModel.service = "path";
                errorModel.protocol = "socket";
                errorModel.ipType = ipType;
                errorModel.successNum = 0;
                errorModel.errorNum = 1;
                errorModel.errorTypes = errorTypes;
                netData.add(errorModel);
            } else {
                List<NetworkErrorModel.ErrorType> errorTypes = new ArrayList<>();
                NetworkErrorModel errorModel = new NetworkErrorModel();
                errorModel.domain = url;
                errorModel.service = "path";
                errorModel.protocol = "socket";
                errorModel.ipType = ipType;
                errorModel.successNum = 1;
                errorModel.errorNum = 0;
                errorModel.errorTypes = errorTypes;
                netData.add(errorModel);
            }
            NetDataModel model = new NetDataModel();
            model.net_error_data = netData;
            // A single result has a zero-length window, and no app version is set.
            model.timeStart = System.currentTimeMillis();
            model.timeEnd = System.currentTimeMillis();
            Gson gson = new Gson();
            String dataStr = gson.toJson(model);
            NetworkErrorDataManager.UploadModel uploadModel = new NetworkErrorDataManager.UploadModel(dataStr);
            // Checked after building the payload, so a disabled monitor still parses the map but
            // sends nothing.
            if (enabled && uploadCallback != null) {
                uploadCallback.report(MODULE_NAME, "apm", MODULE_NAME, uploadModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
