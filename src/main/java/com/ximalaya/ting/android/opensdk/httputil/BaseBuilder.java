/*
 * Every builder first parses the url, failing with error code 1001 when the url is null or
 * unparseable. It returns an OkHttp Request.Builder, so callers can add headers before building.
 * GET puts the parameters in the query string; POST and PUT send them as a form body, or send a
 * raw string with a given media type.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Builds GET, POST and PUT requests from a url and form parameters or a body string. */
public class BaseBuilder {
    /** Longest url a request may carry, in bytes. */
    public static final int URL_MAX_LENGTH = 8 * 1024;

    private static HttpUrl parse(String url) throws XimalayaException {
        // HttpUrl.parse returns null for text it cannot read, such as a url without an http or
        // https scheme, so both cases reach the same throw.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new XimalayaException(1001, "url is invalid: " + url);
        }
        return httpUrl;
    }

    public static Request.Builder urlGet(String url) throws XimalayaException {
        return urlGet(url, null);
    }

    /** The parameters are added to the url's query. */
    public static Request.Builder urlGet(String url, Map<String, String> params) throws XimalayaException {
        HttpUrl.Builder urlBuilder = parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addQueryParameter encodes and appends, so a key already in the url is kept
                // alongside; for example, ?a=1 with param a=2 gives ?a=1&a=2.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return new Request.Builder().url(urlBuilder.build()).get();
    }

    public static Request.Builder urlPost(String url, Map<String, String> params) throws XimalayaException {
        return new Request.Builder().url(parse(url)).post(form(params));
    }

    public static Request.Builder urlPost(String url, String body, String mediaType) throws XimalayaException {
        return new Request.Builder().url(parse(url)).post(body(body, mediaType));
    }

    public static Request.Builder urlPut(String url, Map<String, String> params) throws XimalayaException {
        return new Request.Builder().url(parse(url)).put(form(params));
    }

    public static Request.Builder urlPut(String url, String body, String mediaType) throws XimalayaException {
        return new Request.Builder().url(parse(url)).put(body(body, mediaType));
    }

    private static RequestBody form(Map<String, String> params) {
        // A null or empty map still yields an empty form body, so the request goes out as a POST
        // or PUT.
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are dropped silently rather than sent.
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder.build();
    }

    private static RequestBody body(String body, String mediaType) {
        // A null or unparseable media type leaves the body without a content type, and a null body
        // is sent as an empty string.
        MediaType type = mediaType == null ? null : MediaType.parse(mediaType);
        return RequestBody.create(type, body == null ? "" : body);
    }
}
