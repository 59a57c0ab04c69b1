/*
 * The expected order is init with a WebView, then setCallback and setCookieDomain, then load, then
 * release when done. The bridge methods are called by WebView on its own background thread. Each
 * one reposts to the main handler, where the callback field is read at run time. Because release
 * clears the callback, results still queued after release find it null and are dropped.
 */
package com.ximalaya.ting.android.tool.risk;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Drives the verification page in a WebView. The page reports its result through the JavaScript
 * object "riskVerify" (onVerifySuccess / onVerifyFailure with a string), delivered on the main thread.
 */
public class RiskWebHelper {
    private WebView webView;
    private RiskWebCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface RiskWebCallback {
        void onVerifySuccess(String params);

        void onVerifyFailure(String params);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void init(WebView webView) {
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a plain WebViewClient makes the WebView load followed links itself rather than
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JsBridge(), "riskVerify");
    }

    public void setCallback(RiskWebCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets the host's cookie for the given domain before the page loads.
     */
    public void setCookieDomain(String cookieDomain) {
        RiskConfig riskConfig = RiskConfigHolder.get().getRiskConfig();
        // Does nothing when there is no domain, init has not run, or the host gave no info
        // provider.
        if (TextUtils.isEmpty(cookieDomain) || riskConfig == null || riskConfig.infoProvider == null) {
            return;
        }
        String cookie = riskConfig.infoProvider.getCookie(cookieDomain);
        if (TextUtils.isEmpty(cookie)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // setCookie takes one cookie per call, so the string is split on ';'. For example, "a=1;
        // b=2;" sets a=1 and b=2, and the empty piece after the trailing ';' is skipped.
        for (String pair : cookie.split(";")) {
            if (!TextUtils.isEmpty(pair.trim())) {
                cookieManager.setCookie(cookieDomain, pair.trim());
            }
        }
    }

    public void load(String url) {
        // Does nothing before init or after release.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void release() {
        callback = null;
        if (webView != null) {
            // The bridge is removed before destroy, and nulling the field turns later load and
            // release calls into no-ops.
            webView.removeJavascriptInterface("riskVerify");
            webView.destroy();
            webView = null;
        }
    }

    private class JsBridge {
        @JavascriptInterface
        public void onVerifySuccess(final String params) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onVerifySuccess(params);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onVerifyFailure(final String params) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onVerifyFailure(params);
                    }
                }
            });
        }
    }
}
