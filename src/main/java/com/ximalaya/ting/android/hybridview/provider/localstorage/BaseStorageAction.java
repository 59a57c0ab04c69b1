/*
 * Holds the shared get, set and remove logic for the storage actions. Each entry is keyed by a
 * name and scoped by an id from getCompId, so web pages on one host share entries while native
 * pages use their component id. Every method checks args and reports failures through the callback
 * with a code: 60011 for bad arguments, 30012 for encoding and 30013 for a refused write.
 * Otherwise it calls CompCacheService. Subclasses choose the thread, and these methods call back
 * on whichever thread runs them.
 */
package com.ximalaya.ting.android.hybridview.provider.localstorage;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.hybridview.service.CompCacheService;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class BaseStorageAction extends BaseAction{

    /**
     * 如果url为网络，这使用host，否则使用Component id
     */
    public String getCompId(Component comp, String wvUrl) {
        String compId;
        if(wvUrl.startsWith("http://") || wvUrl.startsWith("https://")) {//web url, use host
            compId = Uri.parse(wvUrl).getHost();
        }else{//native url, use component id
            compId = comp == null ? "" : comp.getID();
        }
        return compId;
    }

    protected void setItem(JSONObject args, BaseJsSdkAction.AsyncCallback callback, String compId) {
        //check params
        if(args == null){
            callback.callback(NativeResponse.fail(60011L, "args is illeg:alarges is null"));
            return;
        }

        // optString with a null fallback returns null for a missing key, and the isEmpty checks
        // below then reject it.
        String key = args.optString("key", null);
        String value = args.optString("value", null);

        if(TextUtils.isEmpty(key)){
            callback.callback(NativeResponse.fail(60011L, "args is illegal:key is empty"));
            return;
        }

        // An empty value is refused, so an entry can't be set to the empty string; removeItem is
        // the way to drop one.
        if(TextUtils.isEmpty(value)){
            callback.callback(NativeResponse.fail(60011L, "args is illegal:value is empty"));
            return;
        }

        try {
            byte[] bytes = value.getBytes("UTF-8");
            // The value is stored as UTF-8 bytes together with the current time, and getItem
            // decodes the same bytes back to text.
            boolean flag = CompCacheService.getInstance().put(key, compId, bytes, System.currentTimeMillis());

            if(flag) {
                callback.callback(NativeResponse.success());
            }else{
                callback.callback(NativeResponse.fail(30013L, "cache failed!"));
            }

        } catch (UnsupportedEncodingException e) {
            callback.callback(NativeResponse.fail(30012L, "Encoding value failed:" + e.getMessage()));
        }

    }

    /**
     * cmpId: for web url, use host. for native url, use component id
     */
    protected void getItem(JSONObject args, BaseJsSdkAction.AsyncCallback callback, String cmpId) {
        if(args == null){
            callback.callback(NativeResponse.fail(60011L, "args is illegal:args is illegal"));
            return;
        }

        String key = args.optString("key", null);

        if(TextUtils.isEmpty(key)){
            callback.callback(NativeResponse.fail(60011L, "args is illegal:key is empty"));
            return;
        }

        // A missing entry is reported with the bad-argument code 60011, not with a separate
        // not-found code.
        Object o = CompCacheService.getInstance().get(key, cmpId);

        if(o == null){
            callback.callback(NativeResponse.fail(60011L, "args is illegal:key isinvalid"));
            return;
        }

        String ret = null;
        try {
            // The cast relies on the cache holding the byte array written by setItem.
            ret = new String((byte[])o, "UTF-8");
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("key", key);
                jsonObject.put("value", ret);
                jsonObject.put("host", cmpId);
            }catch (Exception e){

            }
            // The success payload carries key, value and host, the scope id, so the page sees
            // which scope answered.
            callback.callback(NativeResponse.success(jsonObject != null ? jsonObject : ret));
        } catch (UnsupportedEncodingException e) {
            callback.callback(NativeResponse.fail(30012L, "Encoding value failed:" + e.getMessage()));
        }
    }

    protected void removeItem(JSONObject args, BaseJsSdkAction.AsyncCallback callback, String compId) {
        //check params
        if(args == null){
            callback.callback(NativeResponse.fail(60011L, "args is illegal:args is illegal"));
            return;
        }

        String key = args.optString("key", null);

        if(TextUtils.isEmpty(key)){
            callback.callback(NativeResponse.fail(60011L, "args is illegal:key is empty"));
            return;
        }

        // Removal isn't checked: success is sent whether or not the key existed.
        CompCacheService.getInstance().remove(key, compId);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("host", compId);
            jsonObject.put("key", key);
        }catch (Exception e){

        }
        callback.callback(NativeResponse.success(jsonObject));

    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
