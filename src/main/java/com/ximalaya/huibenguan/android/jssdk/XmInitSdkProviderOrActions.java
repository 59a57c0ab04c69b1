/*
 * Builds the JS-SDK initializer by registering the app's providers with the base class. Each
 * namespace, such as "ui" or "nav", maps to the provider class that serves it.
 */
package com.ximalaya.huibenguan.android.jssdk;

import android.app.Application;

import com.ximalaya.ting.android.hybridview.provider.JsSdkInitProviderOrActions;

public class XmInitSdkProviderOrActions extends JsSdkInitProviderOrActions {
    /**
     * 提供给 jsSdk 的初始化类
     */
    public XmInitSdkProviderOrActions(Application application) {
        super(application);
        // Registration runs in the constructor, so every provider is in place once the object
        // exists.
        addProvider("account", JsSdkAccountProvider.class);
        addProvider("util", JsSdkXmUtilProvider.class);
        addProvider("net", JsSdkNetProvider.class);
        addProvider("nav", JsSdkNavProvider.class);
        addProvider("ui", JsSdkUIProvider.class);
        addProvider("page", JsSdkPageProvider.class);
    }
}
