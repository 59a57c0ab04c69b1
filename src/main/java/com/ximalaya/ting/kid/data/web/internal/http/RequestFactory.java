/*
 * Builds OkHttp request builders. GET requests carry their parameters as a query string sorted by
 * key, and POST requests carry them as a JSON body written by one shared Gson. Callers get a
 * builder rather than a built request, so they can still add the cookie and user-agent headers.
 */
package com.ximalaya.ting.kid.data.web.internal.http;

import com.google.gson.Gson;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestFactory {

    private static final Gson gson;

    private static final MediaType jsonMediaType;
    private static final MediaType formMediaType;

    static {
        gson = new Gson();
        jsonMediaType = MediaType.parse("application/json; charset=utf-8");
        formMediaType = MediaType.parse("application/x-www-form-urlencoded");
    }

    public static Request.Builder buildGetRequest(String url, Map<String, Object> params) {
        String finalUrl;
        // A null or empty map leaves the url as it is, so no bare "?" is appended.
        if (params == null || params.isEmpty()) {
            finalUrl = url;
        } else {
            finalUrl = url + "?" + toQueryString(params);
        }

        return new Request.Builder()
                .url(finalUrl);
    }

    public static Request.Builder buildPostRequest(String url, Map<String, Object> params) {
        Request.Builder builder = new Request.Builder().url(url);

        RequestBody body;
        if (params != null) {
            body = RequestBody.create(jsonMediaType, toJson(params));
            builder.post(body);
        } else {
            // With null params the body is an empty string, still typed as JSON, so the request
            // remains a POST.
            builder.post(RequestBody.create(jsonMediaType, ""));
        }

        return builder;
    }

    public static String toJson(Map<String, Object> params) {
        return gson.toJson(params);
    }

    public static String toQueryString(Map<String, Object> params) {
        StringBuffer querySb = new StringBuffer();
        // The TreeMap orders keys alphabetically, so {b=2, a=1} gives "a=1&b=2". Keys and values
        // are written as they are, without URL encoding, and a null value prints as "null".
        Map<String, Object> sorted = new TreeMap<>();
        sorted.putAll(params);

        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            querySb.append(entry.getKey());
            querySb.append("=");
            querySb.append(entry.getValue());
            querySb.append("&");
        }

        // Removes the trailing "&". The guard is needed because an empty map leaves nothing to
        // delete.
        if (!params.isEmpty()) {
            querySb.deleteCharAt(querySb.length() - 1);
        }

        return querySb.toString();
    }

    public static String appendQuery(String url, Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }

        return url + "?" + toQueryString(params);
    }
}
