/*
 * Collects device and app details for log text and forwards log entries to an engine logging
 * class. writeLog first logs to Logcat. It then looks up the static method
 * handleSeExceptionCallback by class and method name and calls it with a message from
 * buildMessage. buildMessage joins the device-info JSON, the resource version read from
 * SharedPreferences and the fixed engine version. If the class or method cannot be found, the
 * exception is caught and printed, so writeLog never throws to its caller.
 */
package com.ximalaya.ting.android.xmccmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.vallefen.javascript.AppActivity;

public class XMHelperUtils {
    private static final String TAG = XMHelperUtils.class.getSimpleName();

    /** 写入日志，并通过反射回调给引擎的日志类 */
    public static void writeLog(String type, String msg) {
        Log.d(type, msg);
        try {
            String className = "org.vallefen.xmccengine.XMCCLogHelper";
            Class<?> clazz = Class.forName(className);
            if (clazz == null)
                return;
            // The lookup needs exactly three String parameters; invoke is given a null target
            // because the method is called as static.
            Method method = clazz.getMethod("handleSeExceptionCallback", String.class, String.class, String.class);
            if (method == null)
                return;
            method.invoke(null, type, buildMessage(msg), "");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 获取设备机型 */
    public static String getDeviceType() {
        return Build.MODEL;
    }

    /** 获取设备信息 */
    public static String getDeviceInfo() {
        try {
            String deviceType = Build.MODEL;
            String osVersion = Build.VERSION.RELEASE; // 手机操作系统版本
            Map<String, String> deviceInfo = new HashMap<String, String>();
            deviceInfo.put("deviceType", deviceType); // 机型
            deviceInfo.put("osVersion", osVersion); // 操作系统版本
            // The HashMap's iteration order is not fixed, so the output can be
            // {"osVersion":"…","deviceType":"…"} in either key order.
            JSONObject jsonObject = new JSONObject(deviceInfo);
            return jsonObject.toString();
        }
        catch (Exception e) {
            Log.d(TAG, "getDeviceInfo fail");
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The result looks like "{json}, resVersion = 1.0.3, cocosVersion = 2.4.2, text". A null
     * resource version is appended as the word "null".
     */
    public static String buildMessage(String msg) {
        StringBuilder builder = new StringBuilder();
        builder.append(getDeviceInfo());
        builder.append(", resVersion = " + getResourceVersion());
        builder.append(", cocosVersion = " + getEngineVersion());
        builder.append(", " + msg);
        return builder.toString();
    }

    public static String getResourceVersion() {
        try {
            Context context = AppActivity.getContext();
            // A missing context gives "", a missing key gives null, and an exception also gives
            // null.
            if (context == null)
                return "";
            // 读取SharedPreferences中需要的数据
            SharedPreferences preferences = context.getSharedPreferences("ccspdata", Context.MODE_PRIVATE);
            return preferences.getString("ccresversion", null);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 获取引擎版本号
    public static String getEngineVersion() {
        return "2.4.2";
    }
}
