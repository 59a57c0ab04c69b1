/*
 * Forces the soft keyboard open for the container's web view when a page asks, but only while the
 * container passes its lifecycle check.
 */
package com.ximalaya.ting.android.hybridview.provider.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

/**
 * 弹出键盘
 */
@Deprecated
public class ShowKeyboardAction extends BaseAction{

    @Override
    public void doAction(IHybridContainer container, JSONObject params, BaseJsSdkAction.AsyncCallback callback, Component component, String moduleMethodStr) {
        try {
            // Neither the base doAction nor the keyboard request runs unless checkLifecycle
            // returns true.
            if(container.checkLifecycle()){
                super.doAction(container, params, callback, component, moduleMethodStr);
                InputMethodManager inputMethodManager = (InputMethodManager) container.getActivityContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example
                // through the hideKeyboard action.
                inputMethodManager.showSoftInput(container.getWebView(), InputMethodManager.SHOW_FORCED);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
