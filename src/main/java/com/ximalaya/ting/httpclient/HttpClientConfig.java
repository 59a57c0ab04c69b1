/*
 * Holds the application context, an OkHttpClient and cache size limits, built through Builder.
 * networkClient is derived with newBuilder, so it shares the base client's connection pool and
 * dispatcher but uses a 15 s connect and 60 s read and write timeout. getInstance builds one
 * process-wide default instance on first use and ignores the context on later calls.
 */
package com.ximalaya.ting.httpclient;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientConfig {

    public final Context context;

    public final OkHttpClient okHttpClient;

    final OkHttpClient networkClient;

    public final int cacheSize;

    public final int maxCacheSize;

    private static HttpClientConfig instance;

    public HttpClientConfig(final Builder builder) {
        this.context = builder.context;
        // Without a supplied client the default uses a 15 s connect and 20 s read and write
        // timeout, with at most 64 requests in flight overall and 5 per host.
        if (builder.okHttpClient == null) {
            this.okHttpClient = createDefaultClient();
        } else {
            this.okHttpClient = builder.okHttpClient;
        }
        this.networkClient = this.okHttpClient.newBuilder().connectTimeout(15L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS).build();
        this.cacheSize = builder.cacheSize;
        this.maxCacheSize = builder.maxCacheSize;
    }

    /**
     * synchronized so concurrent first calls create only one instance.
     */
    public static synchronized HttpClientConfig getInstance(final Context context) {
        if (instance == null) {
            instance = new Builder(context.getApplicationContext()).build();
        }
        return instance;
    }

    private static OkHttpClient createDefaultClient() {
        final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).build();
        client.dispatcher().setMaxRequests(64);
        client.dispatcher().setMaxRequestsPerHost(5);
        return client;
    }

    public static final class Builder {

        /**
         * 10 MiB, and 100 MiB for maxCacheSize; Builder has no setters for either, so every built
         * config uses these values.
         */
        private int cacheSize = 10 * 1024 * 1024;

        private int maxCacheSize = 100 * 1024 * 1024;

        private Context context;

        private OkHttpClient okHttpClient;

        public Builder(final Context context) {
            this.context = context;
        }

        public Builder setOkHttpClient(final OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public HttpClientConfig build() {
            return new HttpClientConfig(this);
        }
    }

}
