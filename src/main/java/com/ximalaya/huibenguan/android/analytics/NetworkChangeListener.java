/*
 * Holds a process-wide Gson instance and relays connectivity changes to a Handler. This Gson
 * writes characters such as < and & without escaping them. When asked for a HashMap<String,
 * Object>, it returns a map whose values stay as JSON trees. As a NetworkMonitor listener, each
 * call to onNetworkChanged with a connected network becomes message 2 on the given handler, and
 * that message is handled on the handler's own thread.
 */
package com.ximalaya.huibenguan.android.analytics;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.kid.baseutils.network.Network;
import com.ximalaya.ting.kid.baseutils.network.NetworkMonitor;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Reacts to connectivity changes by posting message 2 to the handler it is given, ignoring a lost
 * connection.
 */
public class NetworkChangeListener implements NetworkMonitor.NetworkListener {
    private static final String TAG = "a";
    public static final Gson gson;

    private Handler handler;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        // The adapter is registered for the exact type HashMap<String, Object>, so only requests
        // for that type use it, while other map types get Gson's default handling.
        gson = builder.registerTypeAdapter(new TypeToken<HashMap<String, Object>>() {
        }.getType(), new JsonDeserializer() {
            @Override
            public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return parseMap(json, typeOfT, context);
            }

            // Keeps each top-level value as its raw JsonElement.
            public HashMap<String, Object> parseMap(JsonElement json, Type typeOfT,
                                                    JsonDeserializationContext context) throws JsonParseException {
                HashMap<String, Object> map = new HashMap<>();

                // getAsJsonObject throws IllegalStateException when the input is not a JSON
                // object, for example a top-level array; nested objects and arrays stay as
                // JsonObject and JsonArray rather than being converted.
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                    map.put(entry.getKey(), entry.getValue());
                }

                return map;
            }
        }).create();
    }

    /**
     * The handler is not checked here, so a null one fails only on the first connected change.
     */
    public NetworkChangeListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onNetworkChanged(Network network) {
        // A null network is treated like no connection, so only real connections reach the
        // handler.
        if (network == null || network.type == Network.Type.NONE) {
            return;
        }
        // obtainMessage takes a pooled Message with what set to 2 and this handler as target;
        // sendToTarget queues it, so it is handled later on the handler's looper thread, not on
        // the caller's.
        handler.obtainMessage(2).sendToTarget();
    }
}
