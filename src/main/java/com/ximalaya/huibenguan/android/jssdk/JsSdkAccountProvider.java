/*
 * Registers the "getUserInfo" JavaScript method name to JsSdkGetUserInfoAction when the provider
 * is constructed.
 */
package com.ximalaya.huibenguan.android.jssdk;

import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkProvider;

public class JsSdkAccountProvider extends BaseJsSdkProvider {

    public JsSdkAccountProvider() {
        registerAction();
    }

    private void registerAction() {
        addAction("getUserInfo", JsSdkGetUserInfoAction.class);
    }
}
