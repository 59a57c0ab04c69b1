/*
 * Lazily builds one shared OkHttpClient with 10 s connect and read timeouts.
 */
package com.sina.util.dnscache.net.init;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Network module of the DNS cache: the client that fetches the HTTPDNS config.
 */
public class NetInitializer {

    private static volatile OkHttpClient client;

    /**
     * Synchronized, so concurrent first calls build only one client.
     */
    public static synchronized void init() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
    }

    /**
     * Calls init every time, so callers need no separate start-up step.
     */
    public static OkHttpClient getClient() {
        init();
        return client;
    }
}
