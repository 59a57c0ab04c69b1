/*
 * Reports how a request ended: a typed result, or an error code with text.
 */
package com.ximalaya.huibenguan.android.jssdk;

import okhttp3.Request;

interface RequestHandler<T> {

    void success(Request request, T result);

    void error(Request request, int code, String error);

}
