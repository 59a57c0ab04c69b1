/*
 * Handles navigation and page-start events for a hybrid container's WebView. One fixed iting URL
 * makes the bridge script get injected, and two iting hosts carry statistics or log data out of
 * the page. Any other URL loads normally. Each page start of a recognized kind resets the
 * container's lifecycle listeners.
 */
package com.ximalaya.ting.android.hybridview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ximalaya.ting.android.hybridview.utils.JsSdkUtil;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmtrace.XMTraceApi;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Set;

public class JsSdkWebViewClient extends WebViewClient {

    private IJsSdkContainer mIJsSdkContainer;

    public JsSdkWebViewClient(IJsSdkContainer jsSdkContainer) {
        mIJsSdkContainer = jsSdkContainer;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handle = false;
        // The marker URL is consumed: the script is injected and no navigation happens.
        if (OLD_INJECT_TAG.equals(url)) {
            JsSdkUtil.injectJavascript(view);
            handle = true;
        } else {
            // True only for the two statistics hosts, so those URLs never load; every other URL
            // returns false and loads normally.
            handle = handleStatisticsScheme(url);
        }
        return handle;
    }

    private static final String OLD_INJECT_TAG = "iting://inject.component.oxm";

    /**
     * 页面开始加载时重置容器的生命周期监听
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (url.startsWith("file://") || url.contains("//component.xm") || (url.startsWith("http") && !url.endsWith(".apk")) || url
                .startsWith("about:blank")) {
            Set<ILifeCycleListener> list = mIJsSdkContainer.getLifeCycleListeners();

            if (list != null) {
                try {
                    Iterator<ILifeCycleListener> iter = list.iterator();
                    while (iter.hasNext()) {
                        ILifeCycleListener listener = iter.next();
                        listener.reset(mIJsSdkContainer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }


    public static boolean handleStatisticsScheme(String url) {
        boolean statisScheme = false;
        Uri uri = Uri.parse(url);
        if (uri != null && "iting".equals(uri.getScheme())) {
            String command = uri.getHost();
            if (TextUtils.equals(command, "sync.xmly.ubt")) {
                statisScheme = true;
                String data = uri.getQueryParameter("data");
                if (!TextUtils.isEmpty(data)) {
                    try {
                        XMTraceApi.EventBuilder.setH5TraceInfo(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            } else if (TextUtils.equals(command, "sync.xmly.xlog")) {
                statisScheme = true;
                String data = uri.getQueryParameter("data");
                if (!TextUtils.isEmpty(data)) {
                    try {
                        XmLogger.log(URLDecoder.decode(data, "utf-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return statisScheme;
    }
}
