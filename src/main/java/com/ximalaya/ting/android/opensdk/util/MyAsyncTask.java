/*
 * One static cached pool runs every task and runnable started here, and one main-looper Handler
 * brings task results back.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work off the main thread on a shared pool: a task's doInBackground runs there and its
 * onPostExecute gets the result back on the main thread; execute(Runnable) only runs the job.
 */
public abstract class MyAsyncTask<Params, Progress, Result> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    @SafeVarargs
    public final void myexec(final Params... params) {
        EXECUTOR.execute(() -> {
            // If doInBackground throws, nothing is posted and onPostExecute never runs.
            final Result result = doInBackground(params);
            MAIN.post(() -> onPostExecute(result));
        });
    }

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    /**
     * Does nothing unless overridden, so a task that needs no result can leave it out.
     */
    protected void onPostExecute(Result result) {
    }
}
