/*
 * Reads typed values from Gson JsonObjects with forgiving fallbacks. The opt methods never throw
 * and return a caller default whenever the object, the field or the conversion is missing, while
 * getString throws JsonParseException on a missing or unconvertible field.
 */
package com.ximalaya.ting.android.hybridview.component.utils;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class JsonUtil {

    /**
     * Returns defaultVal for a null object, a missing field, or any conversion failure. A JSON
     * null or an object value makes getAsInt throw, which is caught. A numeric string such as "12"
     * converts to 12.
     */
    public static int optInt(JsonObject obj,String name,int defaultVal){
        if (obj == null) {
            return defaultVal;
        }
        JsonElement jsonElement = obj.get(name);
        if (jsonElement == null) {
            return defaultVal;
        }
        try {
            return jsonElement.getAsInt();
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * An empty string counts as absent, so {"a":""} gives defaultVal, the same as a missing "a" or
     * a getAsString failure.
     */
    public static String optString(JsonObject obj,String name,String defaultVal){
        if (obj == null) {
            return defaultVal;
        }
        JsonElement jsonElement = obj.get(name);
        if (jsonElement == null) {
            return defaultVal;
        }
        try {
            String jsonVal = jsonElement.getAsString();
            if (TextUtils.isEmpty(jsonVal)) {
                return defaultVal;
            }
            return jsonVal;
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * With the default "", an empty or missing field and a conversion failure all come back as "".
     */
    public static String optString(JsonObject obj,String name){
        return optString(obj, name, "");
    }

    /**
     * A null object yields "" instead of throwing. Only a missing field or a value that
     * getAsString rejects raises JsonParseException, and the message includes the whole object's
     * text.
     */
    public static String getString(JsonObject obj,String name) throws JsonParseException {
        if (obj == null) {
            return "";
        }
        JsonElement jsonElement = obj.get(name);
        if (jsonElement == null) {
            throw new JsonParseException(obj + " don't have string field " + name);
        }
        String result = null;
        try {
            result = jsonElement.getAsString();
        } catch (Exception e) {
            throw new JsonParseException(obj + " don't have string field " + name);
        }
        if (result == null) {
            throw new JsonParseException(obj + " don't have string field " + name);
        }
        return result;
    }
}
