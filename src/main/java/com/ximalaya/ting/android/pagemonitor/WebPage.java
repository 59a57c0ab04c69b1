/*
 * Lets the monitor reach a page's web view and its urls without knowing the page's class.
 */
package com.ximalaya.ting.android.pagemonitor;

import android.view.View;

/**
 * A page that shows a web view, as the page monitor checks it.
 */
public interface WebPage {
    /** The first url the page loaded. */
    String getOriginUrl();

    String getUrl();

    View webView();
}
