/*
 * Reports a share result to the page in a web view by calling a named function on
 * window.nativeCallBack with a JSON string holding data, ret and msg.
 */
package com.ximalaya.huibenguan.android.share;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;
import com.ximalaya.ting.kid.baseutils.Logger2;

import org.json.JSONObject;

public class WebViewShareTask extends ShareJsTask {
    private final WebView webView;
    private String callbackName;

    public WebViewShareTask(Activity activity, WebView webView, String callbackName) {
        super(activity);
        this.webView = webView;
        this.callbackName = callbackName;
    }

    @Override
    protected Object obtainCallbackResponse(int ret, String msg, JSONObject data) {
        JSONObject responseJson = new JSONObject();
        try {
            responseJson.put("data", data);
            responseJson.put("ret", ret);
            responseJson.put("msg", msg);
        } catch (Exception e) {
            Logger2.logError(TAG, e);
        }
        return responseJson.toString();
    }

    @Override
    protected void invokeCallback(Object response) {
        // With no callback name nothing is sent.
        if (TextUtils.isEmpty(callbackName)) return;
        // The name and the response both go in as quoted JavaScript strings, so the page function
        // receives the JSON as text, not as an object.
        String jsCode = "javascript:window.nativeCallBack[" + toJsString(callbackName) + "]("
                + toJsString(String.valueOf(response)) + ")";
        webView.loadUrl(jsCode);
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }
}
