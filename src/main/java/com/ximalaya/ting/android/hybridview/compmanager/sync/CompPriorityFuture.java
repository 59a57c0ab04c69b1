/*
 * Decorates another RunnableFuture: every Runnable and Future method passes straight to the
 * wrapped one. The only addition is the CompBaseCall, which getCall exposes for ordering or
 * submitting again.
 */
package com.ximalaya.ting.android.hybridview.compmanager.sync;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A queued task that remembers its call, so the queue can order by priority and a cancelled
 * download can be submitted again.
 */
public class CompPriorityFuture implements RunnableFuture<Object> {
    /**
     * The wrapped future does the work and holds the result and the cancelled state; this object
     * keeps no state of its own besides the call.
     */
    private final RunnableFuture<?> future;
    private final CompBaseCall<?> call;

    public CompPriorityFuture(RunnableFuture<?> future, CompBaseCall<?> call) {
        this.future = future;
        this.call = call;
    }

    public CompBaseCall<?> getCall() {
        return call;
    }

    @Override
    public void run() {
        future.run();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        // Returns Object whatever the wrapped future's type, so callers cast the result
        // themselves.
        return future.get();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }
}
