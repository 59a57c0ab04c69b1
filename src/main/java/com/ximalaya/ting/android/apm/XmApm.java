/*
 * Forwards APM data as one logged info line: the type, a space, then the data map serialized to
 * JSON by one shared Gson instance.
 */
package com.ximalaya.ting.android.apm;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmas.xmutils.log.LoggerProxy;

import java.util.Map;

/**
 * Entry of the APM library for other modules (the player reaches it by reflection): APM data of
 * a type is written as one JSON line to the app's log.
 */
public class XmApm {

    private static final String TAG = "XmApm";
    private static final XmApm INSTANCE = new XmApm();

    private final Gson gson = new Gson();

    public static XmApm getInstance() {
        return INSTANCE;
    }

    public void postApmData(String type, Map<String, Object> data) {
        // A null type or null map is dropped without logging anything.
        if (type == null || data == null) {
            return;
        }
        LoggerProxy.getInstance().info(TAG, type + " " + gson.toJson(data));
    }
}
