/*
 * Base for JS-bridge actions that open a page: the final doAction validates the container and the
 * "url" field, runs the shared BaseAction step, delegates the actual navigation to a subclass's
 * toStartPage, and then hides the soft keyboard. Validation failures answer the callback
 * immediately and never reach the subclass.
 */
package com.ximalaya.ting.android.hybridview.provider.page;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public abstract class BaseStartPageAction extends BaseAction {
    @Override
    public final void doAction(IHybridContainer hybridContainer, JSONObject data, BaseJsSdkAction.AsyncCallback callback,
                               Component component, String method) {
        // A container that fails its lifecycle check has no usable Activity, so the request is
        // rejected with code 50012 before anything else runs.
        if (!hybridContainer.checkLifecycle()) {
            callback.callback(NativeResponse.fail(50012L,
                    "get context error"));
            return;
        }
        String url = data.optString("url", "");
        // A missing or empty "url" yields 50001; subclasses can therefore assume a non-empty url.
        if (TextUtils.isEmpty(url)) {
            callback.callback(NativeResponse.fail(50001L,
                    "url is empty"));
            return;
        }
        super.doAction(hybridContainer, data, callback, component, method);
        toStartPage(hybridContainer, data, callback, component, method);
        // Hiding the keyboard runs after navigation was requested, using whichever view currently
        // has focus; any failure here is only logged, so the callback result stands.
        try {
            Activity ac = hybridContainer.getActivityContext();
            InputMethodManager imm = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && ac.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(ac.getCurrentFocus().getWindowToken(),0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void toStartPage(IHybridContainer hybridContainers, JSONObject data, BaseJsSdkAction.AsyncCallback callback,
                                        Component component, String method);

    @Override
    public boolean needStatRunloop() {
        return false;
    }

}
