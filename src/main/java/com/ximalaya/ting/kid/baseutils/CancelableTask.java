/*
 * Runs doInBackground on a caller-given executor and hands its result to onPostExecute through a
 * Handler, dropping the result if cancel() was called. The flag is read twice: once before the
 * work starts, and again on the handler thread just before delivery. Cancelling never interrupts
 * doInBackground, so a cancel during it only stops onPostExecute. executeOnExecutor returns the
 * task itself, so calls can be chained.
 */
package com.ximalaya.ting.kid.baseutils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * A background task that can be cancelled: doInBackground runs on the given executor, and
 * onPostExecute runs on the handler's thread (the main thread by default) unless the task was cancelled.
 */
public abstract class CancelableTask<Params, Progress, Result> {

    private final Handler handler;
    /**
     * It is volatile so that a cancel made on one thread is seen by the executor thread and by the
     * handler thread.
     */
    private volatile boolean cancelled;

    public CancelableTask() {
        this(Looper.getMainLooper());
    }

    public CancelableTask(Looper looper) {
        this(new Handler(looper));
    }

    public CancelableTask(Handler handler) {
        this.handler = handler;
    }

    @SafeVarargs
    public final CancelableTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        executor.execute(() -> {
            if (cancelled) {
                return;
            }
            final Result result = doInBackground(params);
            handler.post(() -> {
                if (!cancelled) {
                    onPostExecute(result);
                }
            });
        });
        return this;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }
}
