/*
 * Fetches the server's current time asynchronously and keeps an estimate of it tied to the
 * elapsed-realtime clock. syncServerTime takes half the round trip as the one-way delay and stores
 * serverOffset as the server time at the instant recorded in responseElapsedTime. getServerTime
 * moves that estimate forward by the time elapsed since then. It returns the device clock when no
 * sync has succeeded or when the device clock is within two minutes of the estimate. syncing is
 * cleared only on failure, so after a successful sync later calls return without a new request.
 */
package com.ximalaya.ting.android.time;

import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ServerTimeSync {
    private static long serverOffset;
    private static long responseElapsedTime;
    private static AtomicBoolean syncing = new AtomicBoolean(false);

    public static void syncServerTime() {
        if (syncing.get()) {
            return;
        }
        syncing.set(true);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 1500 * 10 gives a 15,000 ms connect timeout.
        builder.connectTimeout(1500 * 10, TimeUnit.MILLISECONDS);
        OkHttpClient client = builder.build();
        final Request request = new Request.Builder().get().url("http://timesync.example/config/ts/v1/currTime").build();
        final Call call = client.newCall(request);
        final long requestStart = SystemClock.elapsedRealtime();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                syncing.set(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                responseElapsedTime = SystemClock.elapsedRealtime();
                // Example: sent at elapsed 10,000 ms and answered at 10,400 ms gives a duration of
                // 400 and a half of 200, so a server value of 1,000,000 yields about 1,000,200.
                final long requestDuration = responseElapsedTime - requestStart;
                final long halfRequestDuration = requestDuration / 2;

                try {
                    final JSONObject jsonObject = new JSONObject(response.body().string());
                    long serviceTime = jsonObject.getLong("data");
                    long ts = SystemClock.elapsedRealtime();
                    // Adds the time spent reading and parsing the body, then moves the anchor to
                    // ts so the offset and the anchor describe the same instant.
                    serverOffset = serviceTime + halfRequestDuration + (ts - responseElapsedTime);
                    responseElapsedTime = ts;
                } catch (Exception e) {
                    syncing.set(false);
                }
            }
        });

    }

    public static long getServerTime() {
        // Both values stay zero until a sync succeeds, so the device clock is used until then.
        if (serverOffset > 0 && responseElapsedTime > 0) {
            long elapsedTimeInterval = SystemClock.elapsedRealtime() - responseElapsedTime;

            long tmp = serverOffset + elapsedTimeInterval;

            // If the estimate and the device clock differ by less than 120,000 ms, the device
            // clock is returned as is.
            if (Math.abs(tmp - System.currentTimeMillis()) < 2 * 60 * 1000) {
                return System.currentTimeMillis();
            } else {
                return tmp;
            }
        } else {
            return System.currentTimeMillis();
        }
    }

}
