/*
 * Runs one Gson parse per call on MyAsyncTask's shared pool, then posts either the parsed object
 * or the thrown exception to the main looper, so the caller's IResult only ever runs on the main
 * thread.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

/** Parses JSON with Gson off the main thread and hands the result, or the failure, back on it. */
public class AsyncGson<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface IResult<T> {
        void postResult(T obj);

        void postException(Exception e);
    }

    public void fromJson(final String json, final Class<T> clazz, final IResult<T> result) {
        MyAsyncTask.execute(() -> {
            try {
                final T obj = new Gson().fromJson(json, clazz);
                // A null result still costs the parse; the outcome is simply dropped.
                if (result != null) {
                    MAIN.post(() -> result.postResult(obj));
                }
            } catch (final Exception e) {
                if (result != null) {
                    MAIN.post(() -> result.postException(e));
                }
            }
        });
    }
}
