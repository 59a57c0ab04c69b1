/*
 * OkHttp interceptor that aligns the Host header with the URL host and lets requests marked by a
 * WebView DNS proxy see redirects as successes. Marked requests lose the marker header before
 * going on. A 300 to 303 answer is rewritten to 200 with the real code in XmSonicRemoteCode, which
 * XWebNetWorkInterceptor turns back.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.text.TextUtils;

import com.sina.util.dnscache.HostUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class XNetWorkInterceptor implements Interceptor {
    public static final String WEB_VIEW_DNS_PROXY = "WEB_VIEW_DNS_PROXY";

    public XNetWorkInterceptor() {
    }

    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String host = request.url().host();
        // IP literals and direct hosts keep their Host header. For other names, a non-empty header
        // that differs from the URL host, ignoring case, is replaced by the URL host.
        if(!HostUtils.isIpAddress(host) && !HostUtils.isDirectHost(host)) {
            String hostHeader = request.header("Host");
            if(!TextUtils.isEmpty(hostHeader) && !host.equalsIgnoreCase(hostHeader)) {
                Request.Builder builder = request.newBuilder();
                builder.header("Host", host);
                request = builder.build();
            }
        }

        boolean fromWebViewProxy;
        // The marker only counts with the exact value yes. It is removed so the server never sees
        // it.
        if(!TextUtils.isEmpty(request.header("WEB_VIEW_DNS_PROXY")) && "yes".equals(request.header("WEB_VIEW_DNS_PROXY"))) {
            fromWebViewProxy = true;
            Request.Builder builder = request.newBuilder();
            builder.removeHeader("WEB_VIEW_DNS_PROXY");
            request = builder.build();
        } else {
            fromWebViewProxy = false;
        }

        Response response = chain.proceed(request);
        // For example, a 302 on a marked request becomes 200 with XmSonicRemoteCode set to 302.
        // Other codes and unmarked requests pass through unchanged.
        if(response.code() != 200 && fromWebViewProxy && (response.code() == 300 || response.code() == 301 || response.code() == 302 || response.code() == 303)) {
            Response.Builder responseBuilder = response.newBuilder();
            responseBuilder.addHeader("XmSonicRemoteCode", String.valueOf(response.code()));
            responseBuilder.code(200);
            response = responseBuilder.build();
        }

        return response;
    }
}
