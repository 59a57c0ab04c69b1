/*
 * Registers RequestAction under the JavaScript method name "request" when the provider is built.
 */
package com.ximalaya.huibenguan.android.jssdk;

import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkProvider;

public class JsSdkNetProvider extends BaseJsSdkProvider {

    public JsSdkNetProvider() {
        registerAction();
    }

    private void registerAction() {
        addAction("request", RequestAction.class);
    }
}
