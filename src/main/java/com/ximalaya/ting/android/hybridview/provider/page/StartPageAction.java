/*
 * Opens a requested URL either by replacing the content of the current container or by launching a
 * new page through an Intent. The choice depends on the "target" field and on the kind of URL, and
 * the container's result is passed back to the JS callback.
 */
package com.ximalaya.ting.android.hybridview.provider.page;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class StartPageAction extends BaseStartPageAction {

    private static final String TARGET_BLANK = "_blank";

    @Override
    protected void toStartPage(IHybridContainer hybridContainers, JSONObject data, BaseJsSdkAction.AsyncCallback callback,
                               Component component, String method) {
        // Only the exact value "_blank" forces a new page.
        boolean targetBlank = TARGET_BLANK.equals(data.optString("target", ""));
        String url = data.optString("url", "");
        String overlay = data.optString("overlay", "");
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // A new page is used for "_blank" or for any URL that is not http(s) and not host
        // component.xm; for example, a custom-scheme link always launches, while https without
        // "_blank" loads in place.
        if (targetBlank || !("http".equals(scheme) || "https".equals(scheme) || "component.xm".equals(host))) {
            int fullscreen = data.optInt("fullscreen", 0);
            String key = data.optString("key", "");

            Intent intent = new Intent();
            intent.setData(Uri.parse(url));

            // Only fullscreen 1 turns into true; 0, 2 or a non-number stay false.
            intent.putExtra("fullscreen", fullscreen == 1);
            intent.putExtra("key", key);
            intent.putExtra("overlay", overlay);

            String direction = data.optString("direction");
            // optString without a default returns "" for a missing field, so direction is attached
            // only when it was supplied.
            if (!TextUtils.isEmpty(direction)) {
                intent.putExtra("direction", direction);
            }

            NativeResponse ret = hybridContainers.startPage(intent);
            callback.callback(ret);
        } else {
            // Loading in place has no result to wait for, so success is reported right away.
            hybridContainers.loadPage(url);
            callback.callback(NativeResponse.success());
        }
    }

}
