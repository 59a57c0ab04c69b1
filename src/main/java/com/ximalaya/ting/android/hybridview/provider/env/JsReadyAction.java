/*
 * Handles the "jsReady" call: after the base action's shared handling it flags the container as
 * JS-ready and answers the caller with a plain success response.
 */
package com.ximalaya.ting.android.hybridview.provider.env;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class JsReadyAction extends BaseAction{
    @Override
    public void doAction(IHybridContainer container, JSONObject args, BaseJsSdkAction.AsyncCallback callback, Component comp, String wvUrl) {
        super.doAction(container, args, callback,comp,wvUrl);
        if(container != null) {
            container.setJsReady();
        }
        // Success is sent even when container is null, so the page gets an answer whether or not
        // the flag was set.
        callback.callback(NativeResponse.success());
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
