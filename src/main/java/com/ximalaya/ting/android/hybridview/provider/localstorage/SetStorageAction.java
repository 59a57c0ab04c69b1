/*
 * Stores one key and value for the page's scope on the thread pool. setItem does the validation
 * and answers from the worker thread.
 */
package com.ximalaya.ting.android.hybridview.provider.localstorage;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.hybridview.utils.ThreadPool;

import org.json.JSONObject;

public class SetStorageAction extends BaseStorageAction{
    @Override
    public void doAction(IHybridContainer container, final JSONObject args, final BaseJsSdkAction.AsyncCallback callback, Component comp, final String wvUrl) {
        // Unlike the get and remove actions, super.doAction runs before the lifecycle check, so it
        // runs even when the call is then dropped without an answer.
        super.doAction(container, args, callback,comp,wvUrl);

        if(!container.checkLifecycle()){
            return;
        }

        final String compId = getCompId(comp, wvUrl);

        //async
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                setItem(args, callback, compId);
            }
        });

    }
}
