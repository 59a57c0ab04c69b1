/*
 * Carries the result of a native call back to a hybrid web page as an error code, a message and a
 * payload, and renders it as a JSON string with the keys ret, msg and data. Static factories fill
 * in the usual codes: 0 with "success" and -1 with "fail". Two static strings cache those plain
 * results once they are built. toString builds the text through JSONObject and falls back to
 * hand-built text through JsonStrBuilder if that throws. Both paths call the insertExt hooks
 * before adding data, so subclasses can add fields.
 */
package com.ximalaya.ting.android.hybridview;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeResponse implements KeepAttr, NoProguard {

    private static String mCommonSuccessStr;
    private static String mCommonErrorUnknownStr;

    private long errno;
    private String errmsg;
    private Object data;
    /**
     * Holds the last toString result only while caching is enabled; each call to
     * enableToStringCache clears it. There are no setters, so a cached string cannot go stale.
     */
    private String toStringCache;
    private boolean enableToStringCache = false;
    /**
     * Chooses how data is written. In toString, 1 forces data to a plain string. In the fallback,
     * only 0 uses put and any other value uses putString.
     */
    private int retType;

    public NativeResponse(long errno, String errmsg) {
        this.errno = errno;
        this.errmsg = errmsg;
    }

    public void enableToStringCache(boolean enable) {
        enableToStringCache = enable;
        toStringCache = null;
    }

    public NativeResponse(long errno, String errmsg, Object data) {
        this.errno = errno;
        this.errmsg = errmsg;
        this.data = data;
    }
    public NativeResponse(long errno, String errmsg, Object data,int retType) {
        this.errno = errno;
        this.errmsg = errmsg;
        this.data = data;
        this.retType = retType;
    }

    public int getRetType() {
        return retType;
    }

    public long getErrno() {
        return this.errno;
    }

    public String getErrmsg() {
        return this.errmsg;
    }

    public Object getData() {
        return this.data;
    }

    public static NativeResponse success() {
        return new NativeResponse(0, "success");
    }

    public static NativeResponse success(Object data) {
        return new NativeResponse(0, "success", data);
    }

    /**
     * Lets the caller pick the code and leaves msg empty rather than "success".
     */
    public static NativeResponse success(long code,Object data) {
        return new NativeResponse(code, "", data);
    }

    public static NativeResponse success(Object data, int type) {
        return new NativeResponse(0, "success", data,type);
    }

    public static String getCommonFailStringResponse() {
        // Built on the first call and reused; an empty cached value would be built again.
        if (TextUtils.isEmpty(mCommonErrorUnknownStr)) {
            mCommonErrorUnknownStr = new NativeResponse(-1, "fail").toString();
        }
        return mCommonErrorUnknownStr;
    }

    public static String getCommonSuccessStringResponse() {
        if (TextUtils.isEmpty(mCommonSuccessStr)) {
            mCommonSuccessStr = new NativeResponse(0, "success").toString();
        }
        return mCommonSuccessStr;
    }

    public static NativeResponse fail() {
        return new NativeResponse(-1, "fail");
    }

    public static NativeResponse fail(long errno, String errmsg) {
        return new NativeResponse(errno, errmsg);
    }

    public static NativeResponse fail(long errno, String errmsg, Object data) {
        return new NativeResponse(errno, errmsg, data);
    }


    /**
     * Unlike toString, this puts data as it is, with no parsing, no retType handling and no
     * insertExt call.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ret", this.errno);
        json.put("msg", this.errmsg);
        json.put("data", this.data);
        return json;
    }

    @Override
    public String toString() {
        // An empty cache counts as absent, so the JSON is built again.
        if (enableToStringCache && !TextUtils.isEmpty(toStringCache))
            return toStringCache;

        try {
            JSONObject json = new JSONObject();
            json.put("ret", this.errno);
            json.put("msg", this.errmsg);
            // Subclass hook; it runs before data is added.
            insertExt(json);
            if (retType == 1) {
                json.put("data", data != null ? data.toString() : "");
            } else {
                if (data == null) {
                    json.put("data", "");
                } else if (data instanceof JSONObject || data instanceof JSONArray) {
                    json.put("data", data);
                } else {
                    // A payload whose text is itself JSON is embedded as structure. For example,
                    // "{\"a\":1}" becomes the object {"a":1} and "[1]" becomes an array, while
                    // "abc" fails both parses and stays the string "abc".
                    Object value = data.toString();
                    try {
                        value = new JSONObject((String) value);
                    } catch (Exception e) {
                        try {
                            value = new JSONArray((String) value);
                        } catch (Exception ee) {}
                    }
                    json.put("data", value);
                }
            }
            String str = json.toString();
            if (enableToStringCache)
                toStringCache = str;
            return str;
        } catch (JSONException e) {
            JsSdkLogger.e("NativeResponse", "---parseResponseError---" + e.getMessage());
        }
        // Reached only when a put above threw a JSONException.
        return toJsonString();
    }

    /**
     * 当 JSONObject 构建失败时，手动拼接 JSON 字符串作为兜底
     */
    private String toJsonString() {
        String content = null;
        if (String.class.isInstance(this.data)) {
            content = (String) data;
        } else if (JSONObject.class.isInstance(this.data)
                || JSONArray.class.isInstance(this.data)) {
            content = data.toString();
        } else if (data != null) {
            content = data.toString();
        }
        JsonStrBuilder.ObjBuilder builder;
        if (TextUtils.isEmpty(content)) {
            content = "";
            builder = new JsonStrBuilder.ObjBuilder();
        } else {
            // Sizes the builder at the content length plus 20, e.g. 120 for a 100-character
            // payload.
            builder = new JsonStrBuilder.ObjBuilder(20 + content.length());
        }
        builder.put("ret", errno);
        try {
            // Only probes whether errmsg parses as a JSON object. A message that parses goes
            // through putString, and any other goes through put.
            new JSONObject(errmsg);
            builder.putString("msg", errmsg);
        } catch (Exception e) {
            builder.put("msg", errmsg);
        }
        insertExt(builder);
        if (retType == 0)
            builder.put("data", content);
        else
            builder.putString("data", content);
        String jsonstr = builder.end();
        return jsonstr;
    }


    /** 添加额外的参数回传  */

    protected void insertExt(JSONObject json) {
    }

    /**
     * Builder counterpart of the JSONObject hook, used by the fallback path; both defaults add
     * nothing.
     */
    protected void insertExt(JsonStrBuilder.ObjBuilder builder) {
    }

}
