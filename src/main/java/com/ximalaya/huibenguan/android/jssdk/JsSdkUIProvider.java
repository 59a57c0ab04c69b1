/*
 * Registers the UI actions for JS: the names toast, showLoading, hideLoading and input, each
 * mapped to its action class.
 */
package com.ximalaya.huibenguan.android.jssdk;

import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkProvider;

public class JsSdkUIProvider extends BaseJsSdkProvider {
    public JsSdkUIProvider() {
        addAction("toast", ToastAction.class);
        addAction("showLoading", ShowLoadingAction.class);
        addAction("hideLoading", HideLoadingAction.class);
        addAction("input", InputAction.class);
    }
}
