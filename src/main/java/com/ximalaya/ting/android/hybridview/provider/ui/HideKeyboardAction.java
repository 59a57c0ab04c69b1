/*
 * Hides the soft keyboard when a hybrid page makes a hideKeyboard JS-SDK call. It targets
 * whichever view of the container's activity has focus, then reports success to the page's
 * callback.
 */
package com.ximalaya.ting.android.hybridview.provider.ui;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

/**
 * 隐藏键盘
 */
public class HideKeyboardAction extends BaseAction {


    @Override
    public void doAction(IHybridContainer container, JSONObject params, BaseJsSdkAction.AsyncCallback callback, Component component, String moduleMethodStr) {
        super.doAction(container, params, callback, component, moduleMethodStr);
        try{
            Activity activity = container.getActivityContext();
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // hideSoftInputFromWindow needs the focused view's window token, so with no focused
            // view there is nothing to hide and the call is skipped.
            if (inputMethodManager != null && activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Success is sent even when nothing was hidden or an exception was caught, so the page
        // always gets a reply.
        callback.callback(NativeResponse.success());
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
