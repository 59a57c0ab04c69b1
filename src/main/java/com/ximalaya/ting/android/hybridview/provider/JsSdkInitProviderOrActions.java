/*
 * Registers JS SDK providers and actions with the ProviderManager singleton under "oxm_"-prefixed
 * service names, matching what JsCmdArgs builds for version "oxm". The constructor registers
 * JsSdkCommonProvider by class as "oxm_common" and does not read its application argument.
 */
package com.ximalaya.ting.android.hybridview.provider;

import android.app.Application;

import com.ximalaya.ting.android.hybridview.NoProguard;
import com.ximalaya.ting.android.hybridview.provider.common.JsSdkCommonProvider;

/**
 * JsSdk 默认 provider/action 初始化，service 名前加 "oxm_" 后注册到 {@link ProviderManager}
 */
public class JsSdkInitProviderOrActions implements NoProguard {


    public JsSdkInitProviderOrActions(Application application) {
        addProvider("common", JsSdkCommonProvider.class);
    }

    public static void addProvider(String familyAndName, BaseJsSdkProvider provider) {
        // The prefix is added unconditionally, so passing "oxm_x" registers "oxm_oxm_x".
        String service = "oxm_" + familyAndName;
        ProviderManager.instance().setProvider(service, provider);
    }

    public static void addProvider(String familyAndName, Class<? extends BaseJsSdkProvider> providerCls) {
        String service = "oxm_" + familyAndName;
        ProviderManager.instance().setProvider(service, providerCls);
    }

    public static void addAction(String service, String action, BaseJsSdkAction ability) {
        String s = "oxm_" + service;
        // ProviderManager creates a plain ActionProvider for the service if none is registered
        // yet.
        ProviderManager.instance().setAction(s, action, ability);
    }
}
