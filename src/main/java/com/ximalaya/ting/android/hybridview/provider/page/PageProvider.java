/*
 * Registers the page-related JS method names and the action class that handles each one.
 */
package com.ximalaya.ting.android.hybridview.provider.page;

import com.ximalaya.ting.android.hybridview.provider.ActionProvider;

public class PageProvider extends ActionProvider {

    public PageProvider() {
        addAction("startPage", StartPageAction.class);
        addAction("startPageForResult", StartPageForResultAction.class);
        addAction("getPageData", GetDataAction.class);
        addAction("postMessage", PostMessageAction.class);
    }

}
