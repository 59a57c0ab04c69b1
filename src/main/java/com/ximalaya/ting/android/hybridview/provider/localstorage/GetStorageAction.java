/*
 * Reads one stored value for the page's scope on the thread pool, so getItem's callback runs on a
 * worker thread. The lifecycle check comes first: when it fails, neither super.doAction nor the
 * callback runs.
 */
package com.ximalaya.ting.android.hybridview.provider.localstorage;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.hybridview.utils.ThreadPool;

import org.json.JSONObject;

public class GetStorageAction extends BaseStorageAction{
    @Override
    public void doAction(IHybridContainer container, final JSONObject args, final BaseJsSdkAction.AsyncCallback callback, Component comp, final String wvUrl) {

        if(!container.checkLifecycle()){
            return;
        }

        super.doAction(container, args, callback,comp,wvUrl);
        // compId is computed on the calling thread before the task is queued; the task only reads
        // it.
        final String compId = getCompId(comp, wvUrl);
        //async
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                getItem(args, callback, compId);
            }
        });
    }
}
