/*
 * Holds one lazily built OkHttpClient with 15-second connect, read and write timeouts, and sends
 * every request through it. doSync blocks the calling thread and hands the open Response to the
 * caller. doAsync enqueues the call on OkHttp's dispatcher and reports to an IHttpCallBack on its
 * background threads. A response reaches the callback whatever its status; only a transport
 * failure becomes onFailure, with code ERROR_CODE_DEFALUT.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.content.Context;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Sends requests on one shared OkHttp client, waiting for the answer or handing it to a callback. */
public class BaseCall {
    /** Code given to a callback when no response came: the request failed to reach the server. */
    public static final int ERROR_CODE_DEFALUT = 604;
    /** Timeout of a call, in milliseconds. */
    public static final int DEFAULT_TIMEOUT = 15 * 1000;

    public static Context mContext;

    private static volatile BaseCall sInstance;
    private final OkHttpClient mClient;

    private BaseCall() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the lock ensures only one thread constructs it.
     */
    public static BaseCall getInstanse() {
        if (sInstance == null) {
            synchronized (BaseCall.class) {
                if (sInstance == null) {
                    sInstance = new BaseCall();
                }
            }
        }
        return sInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }

    /** The client for a url (the player's data source asks by url): every url shares the one client. */
    public OkHttpClient getOkHttpClient(URL url) {
        return mClient;
    }

    public Response doSync(Request request) throws IOException {
        // The caller owns the returned Response and must close it; an IOException is thrown when
        // no response arrives.
        return mClient.newCall(request).execute();
    }

    public void doAsync(Request request, IHttpCallBack callBack) {
        doAsync(request, callBack, DEFAULT_TIMEOUT);
    }

    /** A timeout other than the default gets a client of its own that shares the pool of the default one. */
    public void doAsync(Request request, final IHttpCallBack callBack, int timeOut) {
        // A zero, negative or default timeout reuses the shared client; for example, 5000 builds a
        // derived client with 5-second timeouts for this call only.
        OkHttpClient client = timeOut == DEFAULT_TIMEOUT || timeOut <= 0 ? mClient : mClient.newBuilder()
                .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(timeOut, TimeUnit.MILLISECONDS)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callBack != null) {
                    // The exception's message may be null, so callers should not depend on the
                    // text.
                    callBack.onFailure(ERROR_CODE_DEFALUT, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callBack != null) {
                    callBack.onResponse(response);
                } else {
                    // With no callback to take ownership, the response is closed here so its
                    // connection is released.
                    response.close();
                }
            }
        });
    }
}
