/*
 * Runs process on a shared background thread pool and delivers its result or error to onSuccess or
 * onError through a Handler on a chosen looper, the main looper by default. A status field,
 * guarded by the task's lock, moves from PENDING to RUNNING on execute, then to FINISHED, ERROR,
 * CANCELED or PAUSED. cancel, pause and resume only change that status and post a message, so
 * process itself keeps running. While the task is paused or cancelled, a finished result or error
 * is held by the handler instead of delivered, and resume posts it again.
 */
package com.ximalaya.ting.kid.playerservice.internal.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Task<P, R> {

    /**
     * 线程池
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core size stays between 2 and 4: with 8 CPUs min(7, 4) gives 4; with 2 CPUs min(1, 4) gives
     * 1 and max raises it to 2. The maximum is twice the CPUs plus one, 17 for 8 CPUs.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Holds at most 128 waiting tasks, and threads above the core size start only when it is full.
     * With all threads busy and the queue full, the executor's default policy rejects the task,
     * and that exception comes out of execute.
     */
    private static final BlockingQueue<Runnable> POOL_QUEUE = new LinkedBlockingQueue<>(128);

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered Task#1, Task#2 and so on across all tasks.
            return new Thread(r, Task.class.getSimpleName() + '#' + counter.getAndIncrement());
        }
    };

    private static final Executor threadPoolExecutor;

    static {
        ThreadPoolExecutor executor =
                new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 30, TimeUnit.SECONDS, POOL_QUEUE, THREAD_FACTORY);
        // Core threads also end after 30 idle seconds, so an idle pool keeps no threads.
        executor.allowCoreThreadTimeOut(true);
        threadPoolExecutor = executor;
    }

    private static volatile Executor defaultExecutor = threadPoolExecutor;

    private static final int MESSAGE_POST_RESULT = 0x01;
    private static final int MESSAGE_POST_ERROR = 0x02;
    private static final int MESSAGE_POST_CANCEL = 0x03;
    private static final int MESSAGE_POST_PAUSE = 0x04;
    private static final int MESSAGE_POST_RESUME = 0x05;

    private final String tag = getClass().getSimpleName();

    private final Handler handler;

    private Status status = Status.PENDING;

    private Handler getHandler() {
        return handler;
    }

    public Task() {
        this((Looper) null);
    }

    public Task(Handler handler) {
        this(handler != null ? handler.getLooper() : null);
    }

    public Task(Looper looper) {
        if (looper == null) {
            looper = Looper.getMainLooper();
        }

        handler = new Handler(looper) {

            // Kept per task so that a result or error arriving while paused or cancelled can be
            // redelivered on resume.
            private R result;
            private boolean hasResult;
            private Throwable error;

            @Override
            public void handleMessage(Message msg) {
                // Callbacks run while holding the task's lock, so cancel, pause or resume called
                // from another thread wait until a callback returns.
                synchronized (Task.this) {
                    switch (msg.what) {
                        case MESSAGE_POST_RESULT:
                            result = (R) msg.obj;
                            hasResult = true;
                            if (Task.this.isCancelled() || Task.this.isPaused()) {
                                return;
                            }
                            Task.this.setStatus(Status.FINISHED);
                            Task.this.onSuccess(result);
                            break;
                        case MESSAGE_POST_ERROR:
                            error = (Throwable) msg.obj;
                            if (Task.this.isCancelled() || Task.this.isPaused()) {
                                return;
                            }
                            Task.this.setStatus(Status.ERROR);
                            Task.this.onError(error);
                            break;
                        case MESSAGE_POST_CANCEL:
                            Task.this.onCancelled();
                            break;
                        case MESSAGE_POST_PAUSE:
                            Task.this.onPause();
                            break;
                        case MESSAGE_POST_RESUME:
                            Task.this.onResume();
                            // If process has not finished yet, nothing is reposted and the later
                            // result is delivered normally.
                            if (hasResult) {
                                Task.this.postResult(result);
                            } else if (error != null) {
                                Task.this.postError(error);
                            }
                            break;
                        default:
                            // Ignore
                            break;
                    }
                }
            }

        };
    }

    private void postResult(R result) {
        postMessage(MESSAGE_POST_RESULT, result);
    }

    private void postError(Throwable error) {
        postMessage(MESSAGE_POST_ERROR, error);
    }

    private void postCancelled() {
        postMessage(MESSAGE_POST_CANCEL, null);
    }

    private void postResume() {
        postMessage(MESSAGE_POST_RESUME, null);
    }

    private void postPause() {
        postMessage(MESSAGE_POST_PAUSE, null);
    }

    private void postMessage(int what, Object o) {
        getHandler().obtainMessage(what, o).sendToTarget();
    }

    public final synchronized void cancel() {
        // Cancel is allowed from PENDING, RUNNING or PAUSED, and a task cancelled before execute
        // can no longer run, since checkNotExecuted then throws.
        if (isCancelled() || isFinished() || isFailed()) {
            return;
        }
        setStatus(Status.CANCELED);
        postCancelled();
    }

    // 挂起任务
    public final synchronized void pause() {
        // Only a running task can pause, and pausing holds back delivery without stopping process.
        if (!isRunning()) {
            return;
        }
        setStatus(Status.PAUSED);
        postPause();
    }

    // 恢复任务
    public final synchronized void resume() {
        if (!isPaused()) {
            return;
        }
        setStatus(Status.RUNNING);
        postResume();
    }

    private synchronized void setStatus(Status status) {
        this.status = status;
    }

    public synchronized boolean isFinished() {
        return status == Status.FINISHED;
    }

    public synchronized boolean isPaused() {
        return status == Status.PAUSED;
    }

    public synchronized boolean isCancelled() {
        return status == Status.CANCELED;
    }

    private boolean isRunning() {
        return status == Status.RUNNING;
    }

    public synchronized boolean isFailed() {
        return status == Status.ERROR;
    }

    public synchronized boolean isPending() {
        return status == Status.PENDING;
    }

    /**
     * Throws IllegalStateException when called a second time or after cancel.
     */
    public final Task<P, R> execute(Executor executor, P p) {
        checkNotExecuted();
        executeOn(executor, p);
        return this;
    }

    private void executeOn(Executor executor, P p) {
        setStatus(Status.RUNNING);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runInBackground(p);
            }
        });
    }

    private void runInBackground(P params) {
        try {
            // Lowers the priority of the pool thread; each task sets it again, so reused threads
            // stay at background priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            R result = process(params);
            postResult(result);
        } catch (Throwable throwable) {
            postError(throwable);
        }
    }

    private synchronized void checkNotExecuted() {
        if (status != Status.PENDING) {
            throw new IllegalStateException("a task can be executed only once!");
        }
    }

    protected void onPause() {
    }

    protected void onSuccess(R r) {
    }

    protected void onError(Throwable throwable) {
    }

    protected abstract R process(P params) throws Throwable;

    protected void onResume() {
    }

    protected void onCancelled() {
    }

    public enum Status {
        PENDING,
        RUNNING,
        PAUSED,
        CANCELED,
        ERROR,
        FINISHED,
    }

}
