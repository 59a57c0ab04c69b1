/*
 * Routes selected log entries to a debug listener taken from the config, and only in debuggable
 * builds. init stores the listener and the process flag, and in the main process it registers the
 * broadcast receiver. onLog filters entries by type and calls dispatchLog. In the main process,
 * dispatchLog merges global params into the JSON and calls the listener; in other processes it
 * broadcasts the text, and the main process's receiver calls dispatchLog again.
 */
package com.ximalaya.ting.android.xmlog.debug;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmlog.manager.Util;
import com.ximalaya.ting.android.xmlog.manager.XmLogConfig;
import com.ximalaya.ting.android.xmutil.ProcessUtils;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 方便日志的调试信息显示
 */
public class LogDebugger {

    /**
     * 是否拦截日志记录，用于上层动态控制 日志的拦截显示
     */
    static boolean enabled = true;

    private static Context context;
    private static ILogDebugListener logDebugListener;
    private static boolean isMainProcess;


    /**
     * The listener is copied from the config and the config's reference is cleared in finally,
     * even on an early return, so afterwards only this class holds it.
     */
    public static void init(Context context,XmLogConfig config) {
        try {
            if (!Util.isApkInDebug(context)) return;
            if (config.getLogDebugListener() == null) return;
            LogDebugger.context = context.getApplicationContext();
            LogDebugger.logDebugListener = config.getLogDebugListener();
            isMainProcess = ProcessUtils.isMainProcess(context);
            if (isMainProcess) {
                DebugEventBroadcast.registerMain(context);
            }
        }finally {
            config.setLogDebugListener(null);
        }
    }

    /**
     * 分发日志：主进程中直接回调，其他进程通过广播发送到主进程
     * @param data 日志内容
     */
    static void dispatchLog(String data) {
        if (logDebugListener == null) return;
        if (isMainProcess) {
            // 添加公共信息
            try {
                if (XmLogger.getConfig().getUploadHandler() != null) {
                    String commonParams =  XmLogger.getConfig().getUploadHandler().getGlobalParams();
                    if (!TextUtils.isEmpty(commonParams)) {
                        // Example: data {"a":1} with params {"u":2} becomes
                        // {"a":1,"common":{"u":2}}. If either string is not valid JSON, the
                        // exception is printed and the unchanged data goes to the listener.
                        JSONObject jsonObject = new JSONObject(data);
                        jsonObject.put("common", new JSONObject(commonParams));
                        data = jsonObject.toString();
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            logDebugListener.onLog(data);
        }else {
            // Other processes never call the listener. The context used here is the application
            // context stored by init.
            DebugEventBroadcast.sendContent(context, data);
        }
    }


    public static void onLog(XmLogger.Builder item) {
        // enabled can be flipped by the toggle broadcast. A null listener means init returned
        // early or was never called.
        if (!enabled || logDebugListener == null || item == null)return;
        if (supportDebugType(item.getType(),item.getSubType())) {
            dispatchLog(item.getDebugLog());
        }
    }

    private static boolean supportDebugType(String type, String subType) {
        // Only the type is matched: entries typed ubt_web, vtTrack or noTrack pass.
        String[] tmp = new String[]{"ubt_web", "vtTrack","noTrack"};
        return Arrays.asList(tmp).contains(type);
    }

}
