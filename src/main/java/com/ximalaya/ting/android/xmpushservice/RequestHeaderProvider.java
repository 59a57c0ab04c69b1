/*
 * Supplies HTTP headers, either as a map or applied to an OkHttp request builder for a given url.
 */
package com.ximalaya.ting.android.xmpushservice;

import java.util.Map;

import okhttp3.Request;

/**
 * 类描述：提供请求头
 */
public interface RequestHeaderProvider {
    Map<String, String> getHeaders();
    Request.Builder applyHeaders(Request.Builder requestBuilder, String url);
}
