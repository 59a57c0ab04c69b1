/*
 * Answers a JS close request by reporting success and then closing the hybrid container.
 */
package com.ximalaya.huibenguan.android.jssdk;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

/**
 * 关闭页面
 */
public class JssdkCloseAction extends BaseAction {


    @Override
    public void doAction(IHybridContainer container, JSONObject data, BaseJsSdkAction.AsyncCallback callback,
            Component component, String pageId) {
        super.doAction(container, data, callback, component, pageId);
        // Success is sent before close(), so JS gets its answer before the container is torn down.
        callback.callback(NativeResponse.success());
        container.close();
    }


    @Override
    public boolean needStatRunloop() {
        // Returning false answers the base class's needStatRunloop hook for this action.
        return false;
    }
}
