/*
 * Handles the "encrypt" action name. doAction only forwards its arguments to the base action's
 * doAction, and needStatRunloop returns false.
 */
package com.ximalaya.ting.android.hybridview.provider.impl.crypto;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class EncryptAction extends BaseAction{

    @Override
    public void doAction(IHybridContainer container, JSONObject args, final BaseJsSdkAction.AsyncCallback callback, Component comp, String wvUrl) {
        super.doAction(container, args, callback,comp,wvUrl);


    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
