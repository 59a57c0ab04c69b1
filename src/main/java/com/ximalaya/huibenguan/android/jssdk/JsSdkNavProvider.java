/*
 * On construction, maps the JavaScript method names "setLeft" and "close" to SetLeftAction and
 * JssdkCloseAction.
 */
package com.ximalaya.huibenguan.android.jssdk;

import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkProvider;

public class JsSdkNavProvider extends BaseJsSdkProvider {

    public JsSdkNavProvider() {
        registerActions();
    }

    private void registerActions() {
        addAction("setLeft", SetLeftAction.class);
        addAction("close", JssdkCloseAction.class);
    }
}
