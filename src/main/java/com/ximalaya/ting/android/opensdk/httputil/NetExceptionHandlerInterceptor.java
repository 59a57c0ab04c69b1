/*
 * OkHttp interceptor that passes requests through unchanged. On two device models running Android
 * 6.0, it reports any exception from the chain as an XDCS event, including the model and exception
 * text, and then rethrows it.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetExceptionHandlerInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        if ((Build.MODEL.contains("GN8001") && Build.VERSION.RELEASE.equals("6.0"))
                || (Build.MODEL.contains("M611") && Build.VERSION.RELEASE.equals("6.0"))) {
            Request request = chain.request();

            try {
                Response response = chain.proceed(request);

                return response;
            } catch (Exception e) {
                XDCSEventUtil.sendNormalRequestEvent(request.url().toString(), request.header("user-agent"), System.currentTimeMillis() + "", "手机型号：" + Build.MODEL + "，异常类型：" + e.toString());

                // Rethrown as a plain IOException carrying only the message, so callers of the
                // chain see one exception type.
                throw new IOException(e.getMessage());
            }
        } else {
            return chain.proceed(chain.request());
        }
    }


}
