/*
 * Turns one block-upload answer from org.json into a read-only object through Gson, mapping every
 * unusable body to null so callers need only a null check.
 */
package com.ximalaya.ting.android.upload.model;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Answer to one uploaded block: its context, the MD5 the server computed and the server that keeps it.
 */
public class PutBlockResponse {
    private String ctx;
    private String md5;
    private String serverIp;

    public String getCtx() {
        return ctx;
    }

    public String getMd5() {
        return md5;
    }

    public String getServerIp() {
        return serverIp;
    }

    /**
     * Null when the body is missing or has no block context.
     */
    public static PutBlockResponse parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            PutBlockResponse response = new Gson().fromJson(json.toString(), PutBlockResponse.class);
            // A missing or empty ctx counts as failure: {} and {"ctx":""} both give null even
            // though Gson succeeded.
            return response == null || TextUtils.isEmpty(response.ctx) ? null : response;
        } catch (Exception e) {
            // Any parse error, such as a wrong field type, ends as null rather than an exception.
            return null;
        }
    }
}
