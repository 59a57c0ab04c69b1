/*
 * Wraps one Response. getStatusCode can be called at any time, but the body text can be taken only
 * once.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Reads the status and the body of a response; reading the body closes it. */
public class BaseResponse {
    private final Response response;

    public BaseResponse(Response response) {
        this.response = response;
    }

    public int getStatusCode() {
        return response.code();
    }

    public String getResponseBodyToString() throws IOException {
        ResponseBody body = response.body();
        // A response without a body reads as an empty string rather than null.
        if (body == null) {
            return "";
        }
        try {
            return body.string();
        } finally {
            // Closing in finally releases the body even when string() throws.
            body.close();
        }
    }
}
