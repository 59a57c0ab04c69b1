/*
 * Launches a new page and waits for its result: the JS callback is answered only when the opened
 * page reports back through the container, not when the launch is requested.
 */
package com.ximalaya.ting.android.hybridview.provider.page;

import android.content.Intent;
import android.net.Uri;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class StartPageForResultAction extends BaseStartPageAction {

    @Override
    protected void toStartPage(IHybridContainer hybridContainers, JSONObject data, final BaseJsSdkAction.AsyncCallback callback,
                               final Component component, final String method) {
        // The JS callback is wrapped in a PageCallback, so whatever response the opened page
        // produces is forwarded unchanged; the returned 0 is ignored here.
        IHybridContainer.PageCallback pageCallback = new IHybridContainer.PageCallback() {
            @Override
            public int callback(NativeResponse nativeResponse) {
                callback.callback(nativeResponse);
                return 0;
            }
        };
        String overlay = data.optString("overlay", "");
        int fullscreen = data.optInt("fullscreen", 0);
        String key = data.optString("key", "");
        String url = data.optString("url", "");

        Intent intent = new Intent();
        // The same "fullscreen", "key" and "overlay" extras as startPage are passed, but "target"
        // and "direction" are not read and the URL is always launched as a new page.
        intent.putExtra("fullscreen", fullscreen == 1);
        intent.putExtra("key", key);
        intent.putExtra("overlay", overlay);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        hybridContainers.startPageForResult(intent, pageCallback);
    }

}
