/*
 * Wires the flow monitor's lifecycle to a ModuleConfig: an enabled config initialises and starts
 * FlowMonitorManager, and a disabled one stops it.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor;

import android.app.Application;

import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.ReportCallback;
import com.ximalaya.ting.android.apmbase.upload.UploadItem;

import java.util.Map;

public class FlowMonitorModule {

    public String getModuleName() {
        return "flow";
    }

    /**
     * With a disabled config the monitor is stopped and init and start do not run.
     */
    public void init(Application application, ModuleConfig config, boolean isDebug, ReportCallback callback) {
        if (config == null || application == null || callback == null) {
            return;
        }
        if (!config.isEnable()) {
            FlowMonitorManager.getInstance().stop();
            return;
        }
        FlowMonitorManager.getInstance().init(application, config, isDebug, callback);
        FlowMonitorManager.getInstance().start(config);
    }

    /**
     * Stops any running monitor, then initialises it in test mode with no config but does not
     * start it, so recordFlow drops data until a later start.
     */
    public void initDefault(Application application, ReportCallback callback) {
        if (application == null || callback == null) {
            return;
        }
        disable(application);
        FlowMonitorManager.getInstance().init(application, null, true, callback);
    }

    public void disable(Application application) {
        if (application == null) {
            return;
        }
        FlowMonitorManager.getInstance().stop();
    }

    /**
     * Ignores extras; filterUploadData below returns null for any item.
     */
    public void applyExtras(Map<String, Object> extras) {

    }

    public UploadItem filterUploadData(UploadItem data) {
        return null;
    }

}
