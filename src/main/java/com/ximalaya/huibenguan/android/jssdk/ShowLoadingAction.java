/*
 * Shows a loading indicator in the container's tip view with the optional "text" from the JS call,
 * and reports success even when showing it throws.
 */
package com.ximalaya.huibenguan.android.jssdk;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

/**
 * 展示loading指示器
 */
public class ShowLoadingAction extends BaseAction {

    @Override
    public void doAction(IHybridContainer container, JSONObject jsonObject, BaseJsSdkAction.AsyncCallback callback, Component component, String s) {
        super.doAction(container, jsonObject, callback, component, s);
        // optString gives an empty string when "text" is absent, so the indicator may have no
        // label.
        String text = jsonObject.optString("text");
        // Any failure here, such as a null tip view, is only logged so the page still gets its
        // success response.
        try {
            container.getTipView().showCompLoading(text);
        }catch (Exception e){
            e.printStackTrace();
        }
        callback.callback(NativeResponse.success());
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
