/*
 * Runs a JavaScript string in a Tencent X5 WebView: it uses evaluateJavascript on KitKat and
 * later, and falls back to loadUrl on older releases or when evaluation throws
 * IllegalStateException; a null view is ignored.
 */
package com.ximalaya.ting.android.hybridview.utils;

import android.os.Build;

import com.tencent.smtt.sdk.WebView;

public class WebUtils {

    public static void loadJavasctiptCode(WebView mWebView,String code) {

        if (mWebView != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 判断当前版本号
                try {
                    mWebView.evaluateJavascript(code, null);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    mWebView.loadUrl(code);
                }

            } else {
                mWebView.loadUrl(code);

            }

        }


    }

}
