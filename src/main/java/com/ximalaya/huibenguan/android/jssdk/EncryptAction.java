/*
 * Handles a JavaScript encryption request by reading a "type" string and a "data" object of
 * key/value pairs from the call parameters. It copies those pairs into a string map and hands the
 * map to the worker that EncryptDataManager picks for the type. The worker's result map is turned
 * back into a JSON object and returned through the async callback. Worker errors pass through as
 * fail responses with the worker's own code and message, and every early exit answers the callback
 * with code -1.
 */
package com.ximalaya.huibenguan.android.jssdk;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptAction extends BaseAction {
    @Override
    public void doAction(IHybridContainer container, JSONObject params, final BaseJsSdkAction.AsyncCallback callback, Component component, String nameSpace) {
        super.doAction(container, params, callback, component, nameSpace);
        // optString yields an empty string when "type" is absent, so a missing type fails the same
        // emptiness check as a blank one.
        String type = params.optString("type");
        JSONObject jsonObject = params.optJSONObject("data");
        if (TextUtils.isEmpty(type) || jsonObject == null) {
            NativeResponse response = NativeResponse.fail(-1L, "params error");
            callback.callback(response);
            return;
        }

        Iterator<String> keys = jsonObject.keys();
        // An empty data object such as {} is rejected here, before any worker is looked up.
        if(keys == null || !keys.hasNext()) {
            NativeResponse response = NativeResponse.fail(-1L, "no encrypt data");
            callback.callback(response);
            return;
        }

        Map<String, String> encryptSourceMaps = new HashMap<>();

        while (keys.hasNext()){
            String key = keys.next();
            // optString turns non-string values into their string form, so {"a":1} becomes the
            // pair a -> "1" and a nested object becomes its JSON text.
            String value = jsonObject.optString(key);
            encryptSourceMaps.put(key, value);
        }

        EncryptDataManager.IEncryptWorker encryptWorker = EncryptDataManager.getEncryptWorkerByType(type);
        // Type matching in the manager ignores case, so "MD5" is accepted; any other name lands
        // here.
        if(encryptWorker == null) {
            NativeResponse response = NativeResponse.fail(-1L, "only support type: md5, sha1,rsa");
            callback.callback(response);
            return;
        }

        encryptWorker.encryptData(encryptSourceMaps, new IDataCallBack<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> encryptData) {
                // A null map from the worker gets a fail response without code or message; a key
                // whose put throws is printed and left out of the result rather than failing the
                // call.
                if(encryptData != null) {
                    JSONObject jsonObject = new JSONObject();
                    for(Map.Entry<String, String> entry : encryptData.entrySet()) {
                        try {
                            jsonObject.put(entry.getKey(), entry.getValue());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    NativeResponse response = NativeResponse.success(jsonObject);
                    callback.callback(response);
                } else {
                    NativeResponse response = NativeResponse.fail();
                    callback.callback(response);
                }
            }

            @Override
            public void onError(int i, String s) {
                NativeResponse response = NativeResponse.fail(i, s);
                callback.callback(response);
            }
        });
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
