/*
 * Maps the four storage action names to their handlers, all of which share BaseStorageAction's
 * scoped cache.
 */
package com.ximalaya.ting.android.hybridview.provider.localstorage;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.IJsSdkContainer;
import com.ximalaya.ting.android.hybridview.ILifeCycleListener;
import com.ximalaya.ting.android.hybridview.provider.ActionProvider;
import com.ximalaya.ting.android.hybridview.service.CompCacheService;

public class LocalStorageProvider extends ActionProvider{

    /**
     * Null until registration and reset to null in onDestroy, so only one listener is registered
     * at a time and a call after destruction registers a new one.
     */
    private ILifeCycleListener lifeCycleListener;

    public LocalStorageProvider(){
        addAction("setStorage", SetStorageAction.class);
        addAction("getStorage", GetStorageAction.class);
        addAction("removeStorage", RemoveStorageAction.class);
        addAction("clearStorage", ClearStorageAction.class);
    }

    /**
     * 注册一个生命周期监听，当hybridview销毁时，应该
     * clear cache
     */
    private void registerLifecycleListener(IHybridContainer container){
        if(lifeCycleListener == null){
            lifeCycleListener = new ILifeCycleListener.DefaultLifeCycleListener(){
                @Override
                public void onDestroy(IJsSdkContainer container) {
                    CompCacheService cache = CompCacheService.getInstance();
                    // Destruction calls trim on the shared cache; it does not call clear for any
                    // single scope.
                    cache.trim();
                    lifeCycleListener = null;
                }
            };

            container.registerLifeCycleListener(lifeCycleListener);
        }
    }
}
