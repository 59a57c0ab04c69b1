package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** A named SharedPreferences file with strings and string maps (kept as JSON) under keys. */
public class BaseSharedPreferencesUtil {
    protected final SharedPreferences mPreferences;

    public BaseSharedPreferencesUtil(Context context, String spName) {
        this(context, spName, Context.MODE_PRIVATE);
    }

    public BaseSharedPreferencesUtil(Context context, String spName, int spMode) {
        mPreferences = context.getSharedPreferences(spName, spMode);
    }

    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    public void removeByKey(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void saveHashMap(String key, HashMap<String, String> map) {
        if (map == null) {
            removeByKey(key);
            return;
        }
        mPreferences.edit().putString(key, new JSONObject(map).toString()).apply();
    }

    /** The map saved under key, or null when there is none or it cannot be read. */
    public HashMap<String, String> getHashMapByKey(String key) {
        String json = mPreferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            HashMap<String, String> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                map.put(k, object.optString(k));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
}
