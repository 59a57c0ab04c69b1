/*
 * Stores firework data in a private SharedPreferences file named "firework_cache.cache": the main
 * data string, a debug flag, JSON-encoded maps under caller keys, and event firework results.
 * getCachedData falls back to a file of the same name under the FireworkManager.sTag directory. It
 * copies that file into preferences and deletes it, so later reads come from preferences only.
 * Writes use apply, so they return before the data reaches disk.
 */
package com.ximalaya.ting.android.firework;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Map;

public class FireworkCache {
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("firework_cache.cache", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when neither the preferences nor the file hold data.
     */
    public static String getCachedData(Context context) {
        SharedPreferences preferences = getPreferences(context);

        String cacheData = preferences.getString("firework_data_content", null);

        if (cacheData == null) {
            cacheData = FireworkUtils.readCacheFile("firework_cache.cache");

            // The file is deleted right after saveData. saveData swallows its own exceptions, so
            // the deletion does not depend on the save succeeding.
            if (cacheData != null) {
                saveData(context, cacheData);
                FireworkUtils.deleteCacheFile("firework_cache.cache");
            }

        }

        return cacheData;
    }

    public static void saveData(Context context, String dataStr) {
        try {
            SharedPreferences preferences = getPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("firework_data_content", dataStr);
            editor.apply();
        } catch (Exception e) {
            //ignore
            e.printStackTrace();
        }
    }

    public static void setDebug(Context context, boolean debug) {
        try {
            SharedPreferences preferences = getPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("is_debug", debug);
            editor.apply();
        } catch (Exception e) {
            //ignore
            e.printStackTrace();
        }
    }

    /**
     * False when the key is absent or reading throws.
     */
    public static boolean isDebug(Context context) {
        boolean isDebug = false;

        try {
            SharedPreferences preferences = getPreferences(context);
            isDebug = preferences.getBoolean("is_debug", false);
        } catch (Exception e) {
            //ignore
            e.printStackTrace();
        }

        return isDebug;
    }

    /**
     * Gson turns the map into a JSON object string, e.g. {"a":"1"}. Serialization runs outside the
     * try, so a Gson failure propagates to the caller.
     */
    public static void saveMapAsJson(Context context, String key, Map<String, String> params) {
        Gson gson = new Gson();
        String data = gson.toJson(params);
        try {
            SharedPreferences preferences = getPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, data);
            editor.apply();
        } catch (Exception e) {
            //ignore
            e.printStackTrace();
        }
    }

    /**
     * Null when the key was never stored.
     */
    public static String getEarnStartInfo(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String info = preferences.getString("earn_start_info", null);
        return info;
    }

    public static String getEventFirework(Context context) {
        return getPreferences(context).getString("event_firework", null);
    }

    /**
     * Unlike saveData, this has no try/catch, so failures reach the caller.
     */
    public static void saveEventFirework(Context context, String result) {
        getPreferences(context).edit().putString("event_firework", result).apply();
    }

    /**
     * Removes any key, including those written by saveMapAsJson.
     */
    public static void removeKey(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}
