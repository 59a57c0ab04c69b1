/*
 * Shows a native toast with the "text" from a JS call, optionally after "delay" milliseconds.
 * Success is answered right away, before any delayed toast appears. Delayed toasts are posted to a
 * main-thread Handler. A lifecycle listener registered on the container drops that handler's
 * pending work on destroy or reset, so a late toast is not shown for a page that has gone.
 */
package com.ximalaya.huibenguan.android.jssdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.huibenguan.android.MainApplication;
import com.ximalaya.huibenguan.android.tool.ToastUtilKt;
import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.IJsSdkContainer;
import com.ximalaya.ting.android.hybridview.ILifeCycleListener;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class ToastAction extends BaseAction {
    @Override
    public void doAction(IHybridContainer container, JSONObject jsonObject, BaseJsSdkAction.AsyncCallback callback, Component component, String s) {
        super.doAction(container, jsonObject, callback, component, s);
        String icon = jsonObject.optString("icon");//TODO:暂时未用到这个字段
        final String title = jsonObject.optString("text");
        // Both default to 0; a delay of 0 or less shows the toast at once on the calling thread,
        // and duration goes to the toast helper unchanged.
        final int duration = jsonObject.optInt("duration", 0);
        final int delay = jsonObject.optInt("delay", 0);

        // Empty or missing text fails with errno -1 and nothing is scheduled or registered.
        if (TextUtils.isEmpty(title)) {
            callback.callback(NativeResponse.fail(-1, "text must not null"));
            return;
        }
        // Each call gets its own Handler, so clearing it affects only this call's pending toast.
        final Handler handler = new Handler(Looper.getMainLooper());
        if (delay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToast(icon, title, duration);
                }
            }, delay);
        } else {
            showToast(icon, title, duration);
        }

        container.registerLifeCycleListener(new ILifeCycleListener.DefaultLifeCycleListener() {
            @Override
            public void onDestroy(IJsSdkContainer iJsSdkContainer) {
                // removeCallbacksAndMessages(null) drops every pending runnable of this handler,
                // for example a toast posted with delay 3000 that has not yet run.
                handler.removeCallbacksAndMessages(null);
                super.onDestroy(iJsSdkContainer);
            }

            @Override
            public void reset(IJsSdkContainer iJsSdkContainer) {
                handler.removeCallbacksAndMessages(null);
                super.reset(iJsSdkContainer);
            }

        });
        callback.callback(NativeResponse.success());
    }

    private void showToast(String title, String content, int duration){
        ToastUtilKt.showToast(content, MainApplication.Companion.getInstance(), duration);
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
