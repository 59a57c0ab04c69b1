/*
 * Each callback gets the HybridView and the URL concerned. HTTP errors arrive with the request and
 * the error response, other load errors with a code and a description, so the two kinds of failure
 * can be reported separately.
 */
package com.ximalaya.ting.android.hybridview.monitor;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.ximalaya.ting.android.hybridview.HybridView;

/**
 * Told of each step of a page load in a HybridView.
 */
public interface IPageLoadMonitor {
    void onPageStart(HybridView hybridView, String url);

    void onPageReload(HybridView hybridView, String url);

    void onPageLoadFinished(HybridView hybridView, String url);

    void onReceivedHttpError(HybridView hybridView, String url, WebResourceRequest request, WebResourceResponse errorResponse);

    void onReceivedError(HybridView hybridView, String url, int errorCode, String description);
}
