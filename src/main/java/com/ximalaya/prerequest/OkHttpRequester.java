/*
 * Performs the network step of a pre-request and never passes the chain on to another interceptor.
 * It turns the PreRequest's url and params into a GET request, runs it synchronously on the given
 * OkHttpClient, and wraps the outcome in a PreResponse. Cancelled requests and non-GET methods
 * return code -1 without any network call. A successful response becomes code 0, an unsuccessful
 * one keeps its HTTP status code, and any exception becomes -1 with the exception's message.
 */
package com.ximalaya.prerequest;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.prerequest.log.PreRequestLogger;

import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * @describe 向服务端发起请求
 */
class OkHttpRequester implements RequestInterceptor {
    OkHttpClient client;

    public OkHttpRequester(OkHttpClient okHttpClient) {
        this.client = okHttpClient;
    }

    @Override
    public PreResponse intercept(InterceptorChain chain) {
        final PreRequest preRequest = chain.request;
        if (preRequest.cancelled) {
            PreRequestLogger.getInstance().write("preRequest cancel");
            return new PreResponse(-1, "cancel", chain.request);
        }
        final Request.Builder builder = new Request.Builder();
        builder.url(preRequest.url);
        final String method = preRequest.method;

        // A null or empty method counts as GET; any other value except "get", in any letter case,
        // is rejected.
        if (!TextUtils.isEmpty(method) && !"get".equalsIgnoreCase(method)) {
            PreRequestLogger.getInstance().write("not support this method:" + method);
            return new PreResponse(-1, "not support this method:" + method, chain.request);
        }
        final Map<String, String> params = preRequest.params;

        if (params != null) {

            final StringBuilder url = new StringBuilder(preRequest.url);
            final Uri uri = Uri.parse(preRequest.url);
            final Set<String> paramsSet = uri.getQueryParameterNames();
            if (paramsSet == null || paramsSet.isEmpty()) {
                url.append("?");
            } else {
                url.append("&");
            }

            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // 参数之间以 "&" 分隔
                if (!first) {
                    url.append("&");
                }
                first = false;
                url.append(entry.getKey());
                url.append("=");
                url.append(entry.getValue());
            }
            builder.url(url.toString());
        }

        builder.get();

        try {
            PreRequestLogger.getInstance().write("do real request ");
            final Request request = builder.build();
            // execute() blocks the calling thread, which for PreRequestManager is a worker of its
            // executor.
            final Response response = client.newCall(request).execute();
            PreRequestLogger.getInstance().write("do real Response:" + response.code() + ",msg:" + response.message());
            // Responses with a 2xx status map to code 0, the value PreRequestManager.onResponse
            // reads as success.
            if (response.isSuccessful()) {
                return new PreResponse(0, response.message(), response.body().string(), chain.request);
            } else {
                final ResponseBody responseBody = response.body();
                return new PreResponse(response.code(), response.message(), responseBody != null ? responseBody.string() : null, chain.request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new PreResponse(-1, e.getMessage(), chain.request);
        }
    }
}
