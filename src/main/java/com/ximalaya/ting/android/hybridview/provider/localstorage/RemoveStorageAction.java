/*
 * Deletes one key from the page's scope on the thread pool, and removeItem reports success from
 * the worker thread. When the container's lifecycle check fails, the call returns before
 * super.doAction and never answers.
 */
package com.ximalaya.ting.android.hybridview.provider.localstorage;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.hybridview.utils.ThreadPool;

import org.json.JSONObject;

public class RemoveStorageAction extends BaseStorageAction{

    @Override
    public void doAction(IHybridContainer container, final JSONObject args, final BaseJsSdkAction.AsyncCallback callback, Component comp, final String wvUrl) {
        if(!container.checkLifecycle()){
            return;
        }

        super.doAction(container, args, callback,comp,wvUrl);

        final String compId = getCompId(comp, wvUrl);

        //async
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // args and callback are final so the task can use them; removeItem still validates
                // args on the worker thread.
                removeItem(args, callback, compId);
            }
        });
    }
}
