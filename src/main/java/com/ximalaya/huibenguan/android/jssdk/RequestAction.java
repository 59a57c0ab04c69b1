/*
 * Entry point for the JS request action: it reads type, defaulting to GET, and sends the call to
 * the inherited GET, POST or PUT path.
 */
package com.ximalaya.huibenguan.android.jssdk;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class RequestAction extends OldBaseHttpAction {
    public RequestAction() {
    }

    @Override
    public void doAction(IHybridContainer container, JSONObject data, BaseJsSdkAction.AsyncCallback callback, Component component, String pageId) {
        super.doAction(container, data, callback, component, pageId);
        String type = data.optString("type", "GET");
        // Matching is case-sensitive. A type other than GET, POST or PUT, including lowercase get,
        // sends nothing and never calls back.
        switch (type) {
            case "GET":
                this.httpGet(container, data, callback, component, pageId);
                break;
            case "POST":
                this.httpPost(container, data, callback, component, pageId);
                break;
            case "PUT":
                this.httpPut(container, data, callback, component, pageId);
        }
    }

}
