/*
 * Exposes native calls to page JavaScript in a WebView and sends results back through functions
 * looked up under window.nativeCallBack. Login and VIP requests store the page's callback name and
 * hand off to subclass hooks. A later sendVipChange call uses that stored name to pick the
 * JavaScript function that receives the result. Calls from the page arrive on a WebView thread, so
 * state changes and script loads are posted through a Handler or the WebView.
 */
package com.ximalaya.huibenguan.android.web.jsbridge;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.ximalaya.huibenguan.android.base.AppBaseFragment;
import com.ximalaya.huibenguan.android.base.BaseFragment;
import com.ximalaya.huibenguan.android.tool.StateUtils;
import com.ximalaya.huibenguan.android.web.env.WebEnvironment;
import com.ximalaya.ting.android.opensdk.jspay.IWebFragment;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.data.web.config.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebJsBridge {

    private static final String TAG = "a";

    /**
     * Holds only the latest name from showBuyVipLogin or showLoginView; a later request replaces
     * an earlier one.
     */
    private String callbackName;

    private Handler handler;

    private final AppBaseFragment fragment;

    private boolean closed;

    public WebJsBridge(BaseFragment fragment) {
        this.fragment = ((AppBaseFragment) fragment);
        // The no-argument Handler binds to the looper of the constructing thread, so the bridge
        // must be built on a thread that has one.
        handler = new Handler();
    }

    @JavascriptInterface
    public void closeWebView() {
        // The flag is set on the handler's thread rather than the calling JavaScript thread, so
        // isClosed can still read false until the posted task runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                closed = true;
            }
        });
    }

    public boolean isClosed() {
        return closed;
    }

    @JavascriptInterface
    public void notificationToast(String message) {
        try {
            // The page sends URL-encoded text, e.g. "a%20b" shows as "a b"; UTF-8 is always
            // supported in Java, so the empty catch exists only for the checked exception.
            fragment.showToast2(URLDecoder.decode(message, "UTF-8"));
        } catch (UnsupportedEncodingException e) {}
    }

    @JavascriptInterface
    public String appReady() {
        try {
            // Reads the process-wide config, creating it on first use; a JSON error makes the page
            // receive an empty string instead.
            DeviceInfo session = WebEnvironment.getInstance(fragment.getActivity()).getConfig().getSession();
            JSONObject obj = new JSONObject();
            obj.put("platform", "android");
            obj.put("version", session.getVersion());
            obj.put("platformVersion", "Android" + Build.VERSION.SDK_INT);
            obj.put("deviceId", session.getUuid());
            obj.put("idfa", "");
            return obj.toString();
        } catch (JSONException ex) {
            Logger2.error(TAG, ex);
        }
        return "";
    }

    @JavascriptInterface
    public void showBuyVipLogin(String callBackName) {
        this.callbackName = callBackName;
        onBuyVipRequested();
    }

    @JavascriptInterface
    public void showLoginView(String callbackName) {
        this.callbackName = callbackName;
        onLoginRequested();
    }

    @JavascriptInterface
    public int currentNetEnvironment() {
        return StateUtils.getStateCode();
    }

    protected abstract void onBuyVipRequested();

    protected abstract void onLoginRequested();

    public void sendVipChange(final IWebFragment fragment) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Without a stored name, the fixed function vipChange_cb is called with an empty
            // string; with one, the stored function gets {"ret":0}.
            if (TextUtils.isEmpty(callbackName)) {
                invokeJsCallback("", "vipChange_cb", fragment);
            } else {
                jsonObject.put("ret", 0);
                invokeJsCallback(jsonObject.toString(), callbackName, fragment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void invokeJsCallback(final String json, final String callbackName, final IWebFragment fragment) {
        // Nothing is sent for an empty or "undefined" name, or when there is no fragment or
        // WebView.
        if (!TextUtils.isEmpty(callbackName) && !"undefined".equals(callbackName) && fragment != null && fragment.getWebView() != null) {
            fragment.getWebView().post(new Runnable() {
                @Override
                public void run() {
                    final String url = "javascript:" + callbackPath(callbackName) + "(" + jsString(json) + ")";
                    // Checked again on the WebView's thread because the fragment may stop
                    // accepting UI updates between posting and running.
                    if (fragment != null && fragment.canUpdateUi() && fragment.getWebView() != null) {
                        fragment.getWebView().loadUrl(url);
                    }
                }
            });

        }
    }

    /**
     * Splits the dotted name into quoted index steps and keeps empty parts: "pay.done" becomes
     * window.nativeCallBack["pay"]["done"], and "a." ends in [""].
     */
    private static String callbackPath(String name) {
        StringBuilder path = new StringBuilder("window.nativeCallBack");
        for (String part : name.split("\\.", -1)) {
            path.append('[').append(jsString(part)).append(']');
        }
        return path.toString();
    }

    private static String jsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }
}
