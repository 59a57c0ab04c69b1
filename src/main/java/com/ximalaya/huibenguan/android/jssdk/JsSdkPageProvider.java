/*
 * Registers JsSdkStartPageAction under the JavaScript method name "startPage" when the provider is
 * built.
 */
package com.ximalaya.huibenguan.android.jssdk;

import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkProvider;

public class JsSdkPageProvider extends BaseJsSdkProvider {

    public JsSdkPageProvider() {
        registerAction();
    }

    private void registerAction() {
        addAction("startPage", JsSdkStartPageAction.class);
    }
}
