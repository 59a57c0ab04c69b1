/*
 * Passes each outgoing request URL through a UrlRewriter and sends the rewritten request down the
 * OkHttp chain. setUrlRewriter must be called before the first request, because intercept calls
 * the rewriter without a null check.
 */
package com.ximalaya.huibenguan.android.interceptor;

import com.ximalaya.ting.kid.baseutils.UrlRewriter;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UrlRewriteInterceptor implements Interceptor {
    private UrlRewriter urlRewriter;

    public UrlRewriteInterceptor setUrlRewriter(UrlRewriter urlRewriter) {
        this.urlRewriter = urlRewriter;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        String originalUrl = originalRequest.url().toString();
        String proxyUrl = urlRewriter.rewrite(originalUrl);
        // Request.Builder.url throws IllegalArgumentException if the rewriter returns text that is
        // not an HTTP or HTTPS URL.
        Request proxyRequest = originalRequest.newBuilder().url(proxyUrl).build();

        Response response;

        // A NullPointerException from further down the chain is rethrown as an IOException, so
        // callers handle it as a network failure.
        try {
            response = chain.proceed(proxyRequest);
        } catch (NullPointerException e) {
            throw new IOException("ssl_session == null");
        }

        // A second request is sent only when both the final URL and the method differ from the
        // request that was sent; it goes to that final URL with the proxy request's method.
        if (!proxyRequest.url().equals(response.request().url()) &&
                !response.request().method().equals(proxyRequest.method())) {
            proxyRequest = proxyRequest.newBuilder().url(response.request().url()).build();
            response = chain.proceed(proxyRequest);
        }
        return response;
    }
}
