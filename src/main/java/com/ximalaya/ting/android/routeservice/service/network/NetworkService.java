/*
 * Service contract for the HTTP layer. It covers opening HttpURLConnection requests, creating or
 * configuring OkHttp clients, URL signing, the user agent, timeout and debug mode, and listener
 * registration. NetworkListener and RequestCallback declare no methods, so they serve only as
 * argument types.
 */
package com.ximalaya.ting.android.routeservice.service.network;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.routeservice.base.IService;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;

public interface NetworkService extends IService {

    interface NetworkListener {


    }

    interface RequestCallback {

    }

    void addListener(NetworkListener listener);

    void removeListener(NetworkListener listener);

    HttpURLConnection openConnection(Config config, String urlStr, String method, RequestCallback callback) throws IOException;

    void setTimeout(int timeout);

    /**
     * Takes and returns an OkHttpClient.Builder, so callers can keep chaining on the result.
     */
    OkHttpClient.Builder configureClient(Context context, Config config, OkHttpClient.Builder builder, boolean addLog);

    boolean isFeatureEnabled(int featureCode);

    String getSignedUrl(Context context, String curUrl);

    boolean isSecure();

    boolean isDebugMode();

    void setDebugMode(boolean newMode);

    String getUserAgent();

    OkHttpClient getClient();

    OkHttpClient createClient(String userAgent);
}
