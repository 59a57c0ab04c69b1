/*
 * Answers the "getUserInfo" call by handing the container and callback to the inherited
 * getAccountCallBackParams helper with its flag set to true.
 */
package com.ximalaya.huibenguan.android.jssdk;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class JsSdkGetUserInfoAction extends BaseJsSdkAccountAction {

    @Override
    public void doAction(IHybridContainer hybridContainer, JSONObject params, BaseJsSdkAction.AsyncCallback callback, Component component, String methodName) {
        super.doAction(hybridContainer, params, callback, component, methodName);
        getAccountCallBackParams(hybridContainer, callback, true);
    }

    /**
     * Returns false to the framework's needStatRunloop query, like the other actions here.
     */
    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
