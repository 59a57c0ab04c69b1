/*
 * Parses the answer to one part upload: Gson maps the fields inside "data", then the top-level
 * "code" is written over whatever code data held, even when that leaves null.
 */
package com.ximalaya.ting.android.upload.model;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Answer to one uploaded part of a multipart upload.
 */
public class PutBlockResponseNew {
    private String code;
    private String ctx;
    private String md5;
    private String serverIp;
    private String cndIp;
    private String multipartId;

    public String getCode() {
        return code;
    }

    public String getCtx() {
        return ctx;
    }

    public String getMd5() {
        return md5;
    }

    public String getServerIp() {
        return serverIp;
    }

    public String getCndIp() {
        return cndIp;
    }

    public String getMultipartId() {
        return multipartId;
    }

    /**
     * The block fields sit under "data" next to the "code"; null when the body is missing or does
     * not parse.
     */
    public static PutBlockResponseNew parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject data = json.optJSONObject("data");
            // A body without data still yields an object with null ctx, md5 and ips, so callers
            // must check code and ctx, not only null.
            PutBlockResponseNew response = new Gson().fromJson(data == null ? "{}" : data.toString(), PutBlockResponseNew.class);
            if (response != null) {
                // optString turns a numeric code into text, so 0 arrives as "0"; a missing code
                // gives null.
                response.code = json.optString("code", null);
            }
            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
