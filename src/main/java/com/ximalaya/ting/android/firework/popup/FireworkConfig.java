/*
 * Host-supplied network settings: app and device ids, headers, extra request parameters, URL
 * building, an OkHttp client, a user agent and a timestamp.
 */
package com.ximalaya.ting.android.firework.popup;

import java.util.Map;

import okhttp3.OkHttpClient;

public interface FireworkConfig {
    public String getAppId();

    public boolean isNetworkAvailable();

    public Map<String, String> getHeaders();

    public void addParams(Map<String, String> params);

    public String buildUrl(Map<String, String> params);

    public OkHttpClient getHttpClient();

    public String getUserAgent();

    public String getDeviceId();

    public long getTimestamp();
}
