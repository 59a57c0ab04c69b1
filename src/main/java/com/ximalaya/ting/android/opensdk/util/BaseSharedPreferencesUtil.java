/*
 * Wraps one SharedPreferences file opened by name: plain values go through the platform getters or
 * through getAll, and maps and lists are kept as JSON text that the getters parse back into fresh
 * collections on every call.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A named SharedPreferences file with values, string maps and string lists (kept as JSON) under keys. */
public class BaseSharedPreferencesUtil {
    protected final SharedPreferences mPreferences;

    public BaseSharedPreferencesUtil(Context context, String spName) {
        // Defaults to MODE_PRIVATE, so only this app can read the file.
        this(context, spName, Context.MODE_PRIVATE);
    }

    public BaseSharedPreferencesUtil(Context context, String spName, int spMode) {
        mPreferences = context.getSharedPreferences(spName, spMode);
    }

    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    public void removeByKey(String key) {
        // apply writes to disk in the background, but a read right after already sees the removal
        // in memory.
        mPreferences.edit().remove(key).apply();
    }

    public void saveHashMap(String key, HashMap<String, String> map) {
        // A null map clears the key, so getHashMapByKey then returns null rather than an empty
        // map.
        if (map == null) {
            removeByKey(key);
            return;
        }
        mPreferences.edit().putString(key, new JSONObject(map).toString()).apply();
    }

    /** The map saved under key, or null when there is none or it cannot be read. */
    public HashMap<String, String> getHashMapByKey(String key) {
        // The key must hold a string, as saveHashMap writes it; any other stored type makes
        // getString throw.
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
                // optString turns any non-string value into text, so {"a":1} comes back as key a
                // with value "1".
                map.put(k, object.optString(k));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public boolean getBoolean(String key) {
        // Reading through getAll accepts a value of any type: a Boolean is returned as is, text is
        // parsed case-insensitively so "TRUE" gives true, and a missing key becomes the text
        // "null" and gives false.
        Object value = mPreferences.getAll().get(key);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public int getInt(String key, int defaultValue) {
        Number value = getNumber(key);
        return value != null ? value.intValue() : defaultValue;
    }

    public long getLong(String key) {
        Number value = getNumber(key);
        // -1 marks a missing or unreadable value, so a stored -1 cannot be told apart from none.
        return value != null ? value.longValue() : -1;
    }

    public float getFloat(String key) {
        Number value = getNumber(key);
        return value != null ? value.floatValue() : -1;
    }

    public double getDouble(String key) {
        Number value = getNumber(key);
        return value != null ? value.doubleValue() : -1;
    }

    /** A number stored under key, as a number or as its text; null when there is none. */
    private Number getNumber(String key) {
        // Takes any Number type or numeric text: "12.7" becomes 12.7, which getInt truncates to
        // 12; text that is not a number gives null and so the caller's default.
        Object value = mPreferences.getAll().get(key);
        if (value instanceof Number) {
            return (Number) value;
        }
        try {
            return value instanceof String ? Double.valueOf((String) value) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public ConcurrentHashMap<String, String> getConcurrentHashMapByKey(String key) {
        HashMap<String, String> map = getHashMapByKey(key);
        return map != null ? new ConcurrentHashMap<>(map) : null;
    }

    /** The string list saved under key as a JSON array, or null when there is none or it cannot be read. */
    public ArrayList<String> getArrayList(String key) {
        String json = mPreferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    public CopyOnWriteArrayList<String> getCopyOnWriteList(String key) {
        ArrayList<String> list = getArrayList(key);
        return list != null ? new CopyOnWriteArrayList<>(list) : null;
    }
}
