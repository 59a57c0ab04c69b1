/*
 * Reverses the XNetWorkInterceptor redirect rewrite: a 200 response carrying XmSonicRemoteCode
 * takes that header's value as its status and loses the header.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class XWebNetWorkInterceptor implements Interceptor {
    public static final String WEB_HTTP_DNS_HEAD_KEY = "XmSonicRemoteCode";

    public XWebNetWorkInterceptor() {
    }

    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // A non-numeric header value makes Integer.parseInt throw NumberFormatException out of
        // intercept.
        if(response.code() == 200 && !TextUtils.isEmpty(response.header("XmSonicRemoteCode"))) {
            Response.Builder builder = response.newBuilder();
            builder.code(Integer.parseInt(response.header("XmSonicRemoteCode")));
            builder.removeHeader("XmSonicRemoteCode");
            response = builder.build();
        }

        return response;
    }
}
