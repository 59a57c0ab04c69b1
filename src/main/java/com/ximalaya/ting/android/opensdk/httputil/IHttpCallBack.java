/*
 * The receiver owns the Response and must close it; a failure gives an int code and a message.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import okhttp3.Response;

/** Answer of an asynchronous call: the response, whatever its status, or a failure to get one. */
public interface IHttpCallBack {
    void onResponse(Response response);

    void onFailure(int errorCode, String errorMessage);
}
