/*
 * Forwards a message from JS to the container: the "data" string is handed to postMessage and
 * success is reported.
 */
package com.ximalaya.ting.android.hybridview.provider.page;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class PostMessageAction extends BaseAction {

    @Override
    public void doAction(IHybridContainer hybridContainer, JSONObject data, BaseJsSdkAction.AsyncCallback callback, Component component, String method) {
        // A missing or dead container ends the call silently, and the callback is never invoked.
        if (hybridContainer == null || !hybridContainer.checkLifecycle()) {
            return;
        }
        super.doAction(hybridContainer, data, callback, component, method);
        // An absent "data" field is posted as an empty string rather than skipped.
        String jsonData = data.optString("data", "");
        hybridContainer.postMessage(jsonData);

        // The callback is optional here; when present it only confirms that the message was handed
        // over.
        if (callback != null) {
            callback.callback(NativeResponse.success());
        }
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
