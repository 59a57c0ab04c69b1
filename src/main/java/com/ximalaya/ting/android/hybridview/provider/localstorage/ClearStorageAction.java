/*
 * Clears every stored entry of the current scope (host or component id) on the thread pool. The
 * success response is sent right after the task is queued, so it can reach the page before the
 * clear has run. It is skipped when the container's lifecycle check fails or callback is null.
 */
package com.ximalaya.ting.android.hybridview.provider.localstorage;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.hybridview.service.CompCacheService;
import com.ximalaya.ting.android.hybridview.utils.ThreadPool;

import org.json.JSONObject;

/**
 * Clears the entries of this page's host or component.
 */
public class ClearStorageAction extends BaseStorageAction{
    @Override
    public void doAction(IHybridContainer container, JSONObject args, final BaseJsSdkAction.AsyncCallback callback, Component comp, String wvUrl) {
        super.doAction(container, args, callback,comp,wvUrl);
        // The scope is computed on the calling thread, so the task only captures a final string.
        final String compId = getCompId(comp, wvUrl);

        //async
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                CompCacheService.getInstance().clear(compId);
            }
        });

        //check container life cycle
        if(container.checkLifecycle() && callback != null){
            callback.callback(NativeResponse.success());
        }
    }
}
