/*
 * Base for JS SDK actions that open a page from a "url" parameter. doAction is final, so every
 * subclass goes through the same checks: the container must still be alive and url must be
 * non-empty, or the page gets error 50012 or 50001. Only then does the base action run, followed
 * by the subclass's toStartPage. The soft keyboard is hidden afterwards.
 */
package com.ximalaya.huibenguan.android.jssdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

/**
 * 启动对应的页面，通过URL
 */
public abstract class BaseStartPageAction extends BaseAction {

    @Override
    public boolean needStatRunloop() {
        return false;
    }

    @Override
    public final void doAction(IHybridContainer hybirdContainer, JSONObject jsonData,
                                  BaseJsSdkAction.AsyncCallback callback, Component component, String webUrl) {
        if (!hybirdContainer.checkLifecycle()) {
            callback.callback(NativeResponse.fail(50012L, "get context error"));
        } else {
            // A missing url and an empty url are treated the same; either way toStartPage is never
            // called.
            String url = jsonData.optString("url", "");
            if (TextUtils.isEmpty(url)) {
                callback.callback(NativeResponse.fail(50001L, "url is empty"));
                return;
            }
            // The base action runs before the page is started, and only for calls that passed both
            // checks.
            super.doAction(hybirdContainer, jsonData, callback, component, webUrl);
            toStartPage(hybirdContainer, jsonData, callback, component, webUrl);
            // The keyboard is hidden only if a view in the activity has focus. Any exception here
            // is just printed, so it cannot change the response already given.
            try {
                Activity activity = hybirdContainer.getActivityContext();
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null && activity.getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                            .getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Receives the original jsonData, so subclasses read "url" from it themselves. On this path
     * the base class itself sends no success response.
     */
    protected abstract void toStartPage(IHybridContainer hybirdContainer, JSONObject jsonData, AsyncCallback callback, Component component, String webUrl);
}
