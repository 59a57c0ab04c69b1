/*
 * Answers a JS request for page data by turning the query string of the URL currently loaded in
 * the container into a flat JSON object of string values. The result goes to the callback, and the
 * shared BaseAction step runs afterwards.
 */
package com.ximalaya.ting.android.hybridview.provider.page;

import android.net.Uri;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import java.net.URLDecoder;

import org.json.JSONObject;

public class GetDataAction extends BaseAction {

    private static final String TAG = "GetDataAction";

    @Override
    public void doAction(IHybridContainer hybridContainer, JSONObject data, BaseJsSdkAction.AsyncCallback callback, Component component, String method) {
        // Nothing is reported to the callback when the container is missing or not alive.
        if (hybridContainer == null || !hybridContainer.checkLifecycle()) {
            return;
        }
        String data_string = null;
        String url = hybridContainer.getWebViewLoadedUrl();
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                // The encoded form is split first and each value is decoded afterwards, so an
                // encoded '&' or '=' inside a value cannot break the pairs apart.
                String query = uri.getEncodedQuery();
                if (query != null) {
                    String[] paramsArray = query.split("&");
                    if (paramsArray.length > 0) {
                        JSONObject paramsJSONObject = new JSONObject();
                        for (String param : paramsArray) {
                            String[] entry = param.split("=");
                            // Only pairs with exactly one '=' are kept: "a=1&flag&b=x%20y" gives
                            // {"a":"1","b":"x y"}, and "k=a=b" is dropped. Keys are kept
                            // undecoded, and a repeated key keeps its last value.
                            if (entry.length == 2) {
                                String value = entry[1];
                                paramsJSONObject.put(entry[0], URLDecoder.decode(value, "UTF-8"));
                            }
                        }
                        data_string = paramsJSONObject.toString();
                    }
                }
            }
            // With no query the callback still succeeds, carrying null data; an exception skips
            // the callback and is only logged.
            callback.callback(NativeResponse.success(data_string));

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        super.doAction(hybridContainer, data, callback, component, method);
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
