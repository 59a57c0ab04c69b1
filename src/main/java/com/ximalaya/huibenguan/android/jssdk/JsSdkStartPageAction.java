/*
 * Handles a JS request to open a page, using the request's url, target, fullscreen, key, overlay
 * and direction fields. An http or https url, or one whose host is component.xm, loads inside the
 * current hybrid container unless target is _blank. Any other url is sent to container.startPage
 * as an Intent, and startPage's result is passed back to the callback. Either branch makes exactly
 * one callback.
 */
package com.ximalaya.huibenguan.android.jssdk;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.hybridview.provider.page.BaseStartPageAction;

import org.json.JSONException;
import org.json.JSONObject;

public class JsSdkStartPageAction extends BaseStartPageAction {

    /**
     * A target of this value opens a new page even for http, https and component.xm urls.
     */
    private static final String TARGET_BLANK = "_blank";

    @Override
    protected void toStartPage(IHybridContainer container, JSONObject data,
            BaseJsSdkAction.AsyncCallback callback, Component component, String pageId) {
        boolean isTargetBlank = TARGET_BLANK.equals(data.optString("target", ""));
        String url = data.optString("url", "");
        String overlay = data.optString("overlay", "");
        // An empty url parses without throwing, and its scheme and host are null. That matches
        // none of the in-container cases, so it takes the startPage branch.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (isTargetBlank || !("http".equals(scheme) || "https".equals(scheme) || "component.xm".equals(host))) {
            boolean fullscreen = false;
            // fullscreen is true only for integer 1 or boolean true. Any other integer, a string
            // such as "1", or a missing key leaves it false.
            if (data.has("fullscreen")) {
                try {
                    Object fullscreenValue = data.get("fullscreen");
                    if (fullscreenValue != null && fullscreenValue instanceof Integer) {
                        if (((Integer) fullscreenValue).intValue() == 1) {
                            fullscreen = true;
                        }
                    } else if (fullscreenValue != null && (fullscreenValue instanceof Boolean)) {
                        fullscreen = ((Boolean) fullscreenValue).booleanValue();
                    }
                } catch (JSONException e) {
                    // get throws only for a missing key, and has() has already ruled that out. If
                    // it does throw, fullscreen stays false.
                    e.printStackTrace();
                }
            }
            String key = data.optString("key", "");
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.putExtra("fullscreen", fullscreen);
            intent.putExtra("key", key);
            intent.putExtra("overlay", overlay);
            // Without a fallback, optString gives an empty string for a missing key, so the
            // direction extra is left off rather than set to empty.
            String direction = data.optString("direction");
            if (!TextUtils.isEmpty(direction)) {
                intent.putExtra("direction", direction);
            }
            callback.callback(container.startPage(intent));
            // The return stops the in-container branch below from sending a second callback.
            return;
        }
        container.loadPage(url);
        // Success is reported as soon as loadPage returns, whatever the outcome of the load.
        callback.callback(NativeResponse.success());
    }
}
