/*
 * Converts an object to JSON with Gson off the main thread and passes the text to an IResult
 * listener. toJson creates a fresh task, sets the listener and starts it with the model as its
 * only parameter. doInBackground does the conversion and onPostExecute delivers the result.
 * Separately, optJsonForClass reads the first present key from a JSONObject as a requested type.
 */
package com.ximalaya.huibenguan.android.jssdk;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil extends MyAsyncTask<Object, Void, String> {

    /**
     * The listener receives an empty string when no model was passed or Gson threw.
     */
    public interface IResult {
        void execute(String json);
    }

    private IResult iResult;
    /**
     * Each call gets its own task, so listeners from overlapping calls never overwrite one
     * another.
     */
    public static void toJson(Object model, IResult iResult) {
        JsonUtil jsonUtil = new JsonUtil();
        jsonUtil.setResult(iResult);
        jsonUtil.myexec(model);
    }

    /**
     * Keys are tried in order, and the first one present wins even when its value is JSON null.
     * For example, keys ("id", "uid") with only uid present return uid's value. A class not listed
     * here gets the raw value from opt. The result is null when data is null, keys is empty or no
     * key is present.
     */
    public static Object optJsonForClass(final Class clazz, JSONObject data, String... keys) {
        if (keys == null || keys.length <= 0 || data == null) {
            return null;
        }
        for (String key : keys) {
            if (data.has(key)) {
                if (clazz == String.class) {
                    return data.optString(key);
                } else if (clazz == JSONObject.class) {
                    return data.optJSONObject(key);
                } else if (clazz == JSONArray.class) {
                    return data.optJSONArray(key);
                } else if (clazz == Boolean.class) {
                    return data.optBoolean(key);
                } else if (clazz == Long.class) {
                    return data.optLong(key);
                } else if (clazz == Double.class) {
                    // The explicit 0.0 fallback means a non-numeric value gives 0.0 instead of
                    // optDouble's default NaN.
                    return data.optDouble(key, 0.0);
                } else if (clazz == Integer.class) {
                    return data.optInt(key);
                }
                return data.opt(key);
            }
        }
        return null;
    }
    @Override
    protected String doInBackground(Object... params) {
        if (params == null || params.length <= 0) {
            return "";
        }
        String json = "";
        try {
            // Only the first parameter is serialised; any extra ones are ignored.
            json = new Gson().toJson(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // With no listener set, the result is dropped without notice.
        if (iResult != null) {
            iResult.execute(s);
        }
    }

    public void setResult(IResult iResult) {
        this.iResult = iResult;
    }
}
