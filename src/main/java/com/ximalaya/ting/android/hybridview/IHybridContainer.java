/*
 * The full page API for hybrid content. It covers navigation (back, back to a page key, close, and
 * the WebView's own history), opening native pages with or without a result, loading URLs and
 * posting messages into the page. It also reports component page and JS bridge readiness. Because
 * it extends IJsSdkContainer, anything holding it also reaches the WebView and the lifecycle
 * listeners.
 */
package com.ximalaya.ting.android.hybridview;

import android.content.Intent;
import android.view.View;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.view.TitleViewInterface;
import com.ximalaya.ting.android.hybridview.view.tipview.TipView;

/**
 * A page that hosts hybrid content: a fragment or a view holding the WebView, its title bar, its
 * tip view and the page stack it can open pages on.
 */
public interface IHybridContainer extends IJsSdkContainer {

    void back(boolean backByJs);

    void backWithPageKey(boolean backByJs, String pageKey);

    void close();

    TitleViewInterface getTitleView();

    TipView getTipView();

    void setTipView(TipView tipView);

    View getContentView();

    NativeResponse startPage(Intent intent);

    void startPageForResult(Intent intent, PageCallback callback);

    void postMessage(String message);

    void loadPage(String url);

    void setJsReady();

    Component getComp();

    String getCompPage();

    String getWebViewLastLoadUrl();

    String getWebViewLoadedUrl();

    void onCompPageLoaded();

    void setJSBridgeStatus(boolean ready);

    boolean setInjectJavaScript(boolean inject);

    void setOnScrollListener(ScrollWebView.OnScrollListener onScrollListener);

    boolean isCanGoBack();

    boolean isCanGoForward();

    void goBack();

    void goForward();

    void destroy();

    /**
     * Answer of a page opened with startPageForResult.
     */
    interface PageCallback extends NoProguard {
        /**
         * Receives the NativeResponse of the opened page; what the returned int means is up to the
         * implementation.
         */
        int callback(NativeResponse response);
    }
}
