/*
 * Hides the container's component loading indicator when called from JavaScript and answers
 * success even if hiding throws.
 */
package com.ximalaya.huibenguan.android.jssdk;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class HideLoadingAction extends BaseAction {

    @Override
    public void doAction(IHybridContainer container,JSONObject params, final BaseJsSdkAction.AsyncCallback callback, Component component, String nameSpace) {
        super.doAction(container, params, callback, component,nameSpace);
        // Any exception from getting the tip view or hiding it is printed and swallowed, so the
        // page still receives a success response.
        try {
            container.getTipView().hideCompLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }

        NativeResponse response = NativeResponse.success();
        callback.callback(response);
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }

}
