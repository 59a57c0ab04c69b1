/*
 * Forwards each request unchanged to the next link in the OkHttp chain.
 */
package com.ximalaya.huibenguan.android.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class PassthroughInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
