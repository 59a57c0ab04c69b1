/*
 * Registers the default action providers with the shared ProviderManager.
 * HybridAPI.initProviderOrActions builds the configured subclass reflectively through a public
 * constructor taking Application. A subclass therefore needs that constructor, and by calling
 * super it gets the page, localStorage and ui providers before adding its own.
 */
package com.ximalaya.ting.android.hybridview;

import android.app.Application;

import com.ximalaya.ting.android.hybridview.log.HybridViewLogger;
import com.ximalaya.ting.android.hybridview.provider.ActionProvider;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.ProviderManager;
import com.ximalaya.ting.android.hybridview.provider.localstorage.LocalStorageProvider;
import com.ximalaya.ting.android.hybridview.provider.page.PageProvider;
import com.ximalaya.ting.android.hybridview.provider.ui.UIProvider;

public class InitProviderOrActionsHelper {
    public InitProviderOrActionsHelper(Application context) {
        HybridViewLogger.i("InitProvider", "init Actions");
        addProvider("page", PageProvider.class);
        addProvider("localStorage", LocalStorageProvider.class);
        addProvider("ui", UIProvider.class);
    }

    /**
     * A provider can be given either as a ready instance or as a class. Either way it is stored
     * under providerName in the ProviderManager singleton.
     */
    public static void addProvider(String providerName, ActionProvider provider) {
        ProviderManager.instance().setProvider(providerName, provider);
    }

    public static void addProvider(String providerName, Class<? extends ActionProvider> clz) {
        ProviderManager.instance().setProvider(providerName, clz);
    }

    /**
     * The action is stored under both its provider's name and its own name.
     */
    public static void addAction(String providerName, String actionName, BaseAction action) {
        ProviderManager.instance().setAction(providerName, actionName, action);
    }
}
