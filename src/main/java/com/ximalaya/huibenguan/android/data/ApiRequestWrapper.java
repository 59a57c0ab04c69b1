/*
 * BaseApiCallback subclass that only stores the WebClient given to its constructor and adds no
 * behaviour of its own.
 */
package com.ximalaya.huibenguan.android.data;

import com.ximalaya.ting.kid.data.web.internal.http.WebClient;
import com.ximalaya.ting.kid.domain.service.BaseApiCallback;

public class ApiRequestWrapper extends BaseApiCallback {

    public static final String TAG = "c";
    private WebClient callback;

    public ApiRequestWrapper(WebClient kidCallback) {
        this.callback = kidCallback;
    }

}
