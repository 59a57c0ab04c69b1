/*
 * Static helpers for the trace module: UI-thread posting, screen and density lookups through the
 * shared app helper, a toast that works from any thread, an on/off flag kept in the trace
 * preferences, and URL decoding of parameter strings. Decoding tries a strict pass, then a
 * tolerant one, and reports any input that still fails.
 */
package com.ximalaya.ting.android.xmtrace.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ximalaya.ting.android.xmtrace.ConfigDownloader;
import com.ximalaya.ting.android.xmtrace.TraceConfig;
import com.ximalaya.ting.android.xmtrace.XMTraceApi;
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil;
import com.ximalaya.ting.android.xmutil.lifecycle.XmAppHelper;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class AppUtils {

    private static final String TAG = "a";

    private AppUtils() {
    }

    public static int pxToDp(int px) {
        return XmAppHelper.px2dp(px);
    }

    public static Activity getTopActivity() {
        return XmAppHelper.getTopActivity();
    }

    public static Application getApplication() {
        return XmAppHelper.getApp();
    }

    public static void postTask(Runnable r) {
        XmAppHelper.runOnUiThread(r);
    }

    public static void postDelayed(Runnable r, long delay) {
        XmAppHelper.runOnUiThreadDelayed(r, delay);
    }


    public static int getScreenHeight() {
        return BaseDeviceUtil.getScreenHeight(getApplication());
    }


    public static int getScreenWidth() {
        return BaseDeviceUtil.getScreenWidth(getApplication());
    }


    /**
     * Null or empty text shows nothing. Off the main thread the toast is posted to the UI thread,
     * because building a Toast needs a thread that has a Looper.
     */
    public static void showToast(final Context context, final String toast) {
        if (TextUtils.isEmpty(toast)) {
            return;
        }
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
        } else {
            XmAppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private static final String EXPLORE_SWITCH_KEY = "EXPLORE_SWITCH_KEY";

    /**
     * Does nothing while the trace API has no context. apply() writes the value in the background,
     * so a read right after this call already sees it but the file may not be written yet.
     */
    public static void setExploreSwitch(boolean isOpen) {
        Context context = XMTraceApi.getInstance().getContext();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = TraceConfig.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(EXPLORE_SWITCH_KEY, isOpen);
        editor.apply();
    }

    /**
     * Reads true when the key was never written. Returns false when no context is available, so
     * callers cannot tell "off" from "not ready".
     */
    public static boolean getExploreSwitch() {
        Context context = XMTraceApi.getInstance().getContext();
        if (context == null) {
            return false;
        }
        boolean isOpen = TraceConfig.getPrefs(context).getBoolean(EXPLORE_SWITCH_KEY, true);
        return isOpen;
    }


    /**
     * Tries strict UTF-8 decoding first and falls back to decodeLenient. Only when both throw does
     * it send a report holding the raw input and the first error's message; then it returns null.
     */
    public static String decodeParam(String bodyString) {
        String response = null;
        try {
            response = URLDecoder.decode(bodyString, "utf-8");
        } catch (Throwable throwable) {
            try {
                // utf-8占位符以特殊符号%开头，比如处理百分号百分号%是特殊字符，就会产生异常
                response = decodeLenient(bodyString);
            } catch (Throwable innerThrowable) {
                TraceConfig config = XMTraceApi.getInstance().getConfig();
                Map<String, Object> reportTraceMap = new HashMap<>();
                reportTraceMap.put("result", "data : " + bodyString);
                reportTraceMap.put("errMsg", "getEncodeData err : " + throwable.getMessage());
                reportTraceMap.put("cid", config.getCurrentCid());
                reportTraceMap.put("localCid", config.getCurrentCid());
                ConfigDownloader.reportTraceConfig(config, reportTraceMap);
            }
        }
        return response;
    }

    public static String decodeLenient(String string) throws Exception {
        // Rewrites every % not followed by two hex digits as %25, and every + as %2B, so both
        // survive decoding. For example, "50%+off" becomes "50%25%2Boff" and decodes back to
        // "50%+off". The strict pass in decodeParam turns "a+b" into "a b", so a + is kept only
        // when strict decoding failed.
        String convertReg = "%(?![0-9a-fA-F]{2})";
        String text = string.replaceAll(convertReg, "%25").replaceAll("\\+", "%2B");
        return URLDecoder.decode(text, "utf-8");
    }

}
