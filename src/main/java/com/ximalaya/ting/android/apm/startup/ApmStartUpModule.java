/*
 * Monitors app start-up for the main process only, as a singleton that other code reaches through
 * getInstance. init checks its inputs and then moves work onto the main thread, where runInitInUi
 * turns on StartUpRecord and keeps the config and reporter in static fields. Only the first call
 * that gets that far stores them and reports the pending StartUpUploadItem. release also switches
 * StartUpRecord off on the main thread.
 */
package com.ximalaya.ting.android.apm.startup;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.apmbase.ApmModule;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.MonitorReporter;
import com.ximalaya.ting.android.apmbase.debugger.DebuggerCallback;
import com.ximalaya.ting.android.xmutil.AppUtils;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.Map;

public class ApmStartUpModule implements ApmModule {

    public static final String START_UP_MODULE_NAME = "startup";
    public static final String APM_MODULE_NAME = "apm";

    /**
     * Both are static, and runInitInUi treats a non-null sModuleConfig as "already initialized",
     * so the first stored config and reporter stay for the whole process.
     */
    static ModuleConfig sModuleConfig;
    static MonitorReporter mIModuleLogger;

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and only once through the JVM's class-initialization locking.
     */
    private static class InstanceHolder {
        private static ApmStartUpModule instance = new ApmStartUpModule();
    }

    public static ApmStartUpModule getInstance() {
        return InstanceHolder.instance;
    }


    @Override
    public void init(Application context, ModuleConfig config, final boolean isDebug, final MonitorReporter logger) {
        // A null config returns before anything is touched, so recording and reporting stay as
        // they were.
        if (config == null) {

            return;
        }

        if (!AppUtils.isMainProcess(context)) {
            return;
        }

        // From a background thread the work is posted to the main looper, so init returns before
        // the static state is set.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runInitInUi(config, isDebug, logger);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    runInitInUi(config, isDebug, logger);
                }
            });
        }
    }

    private void runInitInUi(ModuleConfig config, boolean isDebug, MonitorReporter logger) {
        // This runs ahead of the already-initialized guard, so a later init with an enabled config
        // turns recording back on even after release.
        if (config.isEnable()) {
            //App启动 性能监控耗时统计数据初始化

            StartUpRecord.setEnabled(true);
        }

        // Later calls keep the first reporter and debug flag, and never report a second time.
        if (ApmStartUpModule.sModuleConfig != null) {
            return;
        }

        ApmStartUpModule.sModuleConfig = config;
        ApmStartUpModule.mIModuleLogger = logger;
        ApmTrace.setDebug(isDebug);

        //判断是否需要上传
        if (ApmStartUpModule.sModuleConfig.isEnable() && StartUpRecord.hasUploadData() && StartUpRecord.getUploadItem() != null && !StartUpRecord.sHasUploaded) {
            //只为本次启动uploadItem一次
            StartUpRecord.sHasUploaded = true;

            if (ApmTrace.isDebug()) {
                ApmTrace.log(START_UP_MODULE_NAME, "startUpUploadItem:" + StartUpRecord.getUploadItem().serialize());
            }

            if (ApmStartUpModule.mIModuleLogger != null) {
                // sHasUploaded is already true at this point, so an item skipped here on an API
                // level below 21 is not retried in this process.
                if ((StartUpRecord.hasUploadData() || StartUpRecord.hasCachedData()) && Build.VERSION.SDK_INT < 21) {
                    //此版本太低，不处理
                    return;
                }

                // With notUploadData set, the item is only logged and never reaches the reporter.
                if (!StartUpRecord.notUploadData) {
                    ApmStartUpModule.mIModuleLogger.report(START_UP_MODULE_NAME, APM_MODULE_NAME, START_UP_MODULE_NAME, StartUpRecord.getUploadItem());
                } else {
                    Logger.debug(START_UP_MODULE_NAME, "startUpUploadItem:  notUploadData is true");
                }
            }
        }
    }

    @Override
    public void initForDebugger(Application context, MonitorReporter logger) {
        // Goes through the same checks as init, so it has no effect once a config has been stored.
        ModuleConfig config = new ModuleConfig();
        config.setEnable(true);
        init(context, config, true, logger);
    }

    @Override
    public void release(Application context) {
        // Only disables StartUpRecord and leaves sModuleConfig set, so a later init cannot store a
        // new reporter.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            StartUpRecord.setEnabled(false);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    StartUpRecord.setEnabled(false);
                }
            });
        }
    }

    @Override
    public void saveData(Map<String, Object> data) {

    }

    public DebuggerCallback connectDebugger(DebuggerCallback callback) {
        return null;
    }

    @Override
    public String getModuleName() {
        // The same name is used as the log tag and as the first and third report arguments.
        return START_UP_MODULE_NAME;
    }

}
