/*
 * Runs component download, delete, preset and debug jobs one at a time on a single worker thread,
 * taking waiting jobs in the order PriorityComparator sets. Each job reports back to this
 * executor, which passes progress and completion on the main thread to every listener registered
 * for that component ID. beforeExecute and afterExecute track the running download future. A new
 * request for the same component then only adds a listener, and a preempting request can interrupt
 * the running job and queue it again.
 */
package com.ximalaya.ting.android.hybridview.compmanager.sync;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.hybridview.compmanager.CompSynchronizer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.DebugComponent;
import com.ximalaya.ting.android.hybridview.component.PresetComponent;
import com.ximalaya.ting.android.hybridview.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * comp download executor
 */

public class CompSyncExecutor extends ThreadPoolExecutor implements CompSynchronizer.SyncListener {

    private static final int PRIORITY_HIGH = 2;
    private static final int PRIORITY_NORMAL = 1;

    /**
     * Listeners keyed by component ID; a whole list is removed when its component completes, so
     * each listener hears one completion.
     */
    private HashMap<String, List<CompSynchronizer.SyncListener>> syncLisnteners
            = new HashMap<String, List<CompSynchronizer.SyncListener>>();

    /**
     * Set only while a CompPriorityFuture (a wrapped CompDownloadCall) runs; preset and delete
     * tasks leave it null, so the same-component checks below only ever match a running download.
     */
    private CompPriorityFuture executingFutrue;

    private Handler handler = new Handler(Looper.getMainLooper());

    public static CompSyncExecutor getInstance() {
        return SingleTonHolder.INSTANCE;
    }

    private CompSyncExecutor() {
        // Core and maximum size 1 give exactly one worker thread; the unbounded
        // PriorityBlockingQueue orders waiting tasks with PriorityComparator instead of
        // first-in-first-out.
        super(1,
                1,
                0,
                TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue(11, new PriorityComparator()));
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        if (CompPriorityFuture.class.isInstance(r)) {
            executingFutrue = (CompPriorityFuture) r;
        } else {
            executingFutrue = null;
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        executingFutrue = null;
        super.afterExecute(r, t);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        // Only CompDownloadCall instances, DebugCompDownloadCall included, are wrapped in
        // CompPriorityFuture; other callables keep the plain future, which PriorityComparator
        // treats as having no priority.
        RunnableFuture<T> future = super.newTaskFor(callable);
        if (CompDownloadCall.class.isInstance(callable)) {
            final CompDownloadCall call = (CompDownloadCall) callable;
            future = (RunnableFuture<T>) new CompPriorityFuture(future, call);
        }
        return future;
    }

    public void download(Component component, CompSynchronizer.SyncListener listener, boolean needPreemption) {
        if (component == null) {
            return;
        }

        addListener(component, listener);

        // Copied into a local because the worker thread can replace the field at any moment.
        CompPriorityFuture executingFuture = executingFutrue;
        if (executingFuture != null &&
                component.equals(executingFuture.getCall().getComponent())) {
            return;
        }

        // Example: while download of B runs, download(A, l, true) queues A at priority 2,
        // interrupts B via cancel(true) and submits B's call again, so B restarts from the
        // beginning later.
        submit(new CompDownloadCall(component, this, needPreemption ? PRIORITY_HIGH : PRIORITY_NORMAL));
        executingFuture = executingFutrue;
        // Re-read because the worker may have started or finished a task since the first read.
        if (needPreemption && executingFuture != null &&
                !component.equals(executingFuture.getCall().getComponent())) {
            executingFuture.cancel(true);
            submit(executingFuture.getCall());
        }
    }

    public void delete(Component comp, CompSynchronizer.SyncListener listener) {
        if (comp == null) {
            return;
        }

        addListener(comp, listener);
        submit(new CompDeleteCall(comp, this, PRIORITY_NORMAL));
    }

    public void debug(DebugComponent comp) {
        if (comp == null) {
            return;
        }

        // A null listener is passed and none is registered, so a debug install reports only
        // through the toast DebugCompDownloadCall shows.
        submit(new DebugCompDownloadCall(comp, null, PRIORITY_NORMAL));
    }

    public void preset(PresetComponent comp, CompSynchronizer.SyncListener listener, boolean needPreemption) {
        if (comp == null) {
            return;
        }

        addListener(comp, listener);

        CompPriorityFuture executingFuture = executingFutrue;
        if (executingFuture != null &&
                comp.equals(executingFuture.getCall().getComponent())) {
            return;
        }

        // Same flow as download(), but newTaskFor does not wrap CompPresetCall, so a running
        // preset never becomes executingFutrue.
        submit(new CompPresetCall(comp, this, needPreemption ? PRIORITY_HIGH : PRIORITY_NORMAL));
        executingFuture = executingFutrue;
        if (needPreemption && executingFuture != null &&
                !comp.equals(executingFuture.getCall().getComponent())) {
            executingFuture.cancel(true);
            submit(executingFuture.getCall());
        }
    }

    public void download(List<Component> components) {
        for (Component comp : components) {
            download(comp, null, false);
        }
    }

    public void deleteComp(List<Component> compList) {
        if (compList == null || compList.size() == 0) {
            return;
        }
        for (Component comp : compList) {
            delete(comp, null);
        }
    }

    public void addListener(Component comp, CompSynchronizer.SyncListener listener) {
        if (comp == null || listener == null) {
            return;
        }

        String compID = comp.getID();
        List<CompSynchronizer.SyncListener> listeners = syncLisnteners.get(compID);
        if (listeners == null) {
            listeners = new ArrayList<CompSynchronizer.SyncListener>();
            syncLisnteners.put(compID, listeners);
        }
        listeners.add(listener);
    }

    @Override
    public void onSyncProgressChanged(final String compID, final int progressPercent, final long bytePerSecond, final long totalBytes) {
        // Called from the worker thread; the listener loop is handed to ThreadUtils.runOnUiThread
        // with the main-looper handler.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<CompSynchronizer.SyncListener> listeners = syncLisnteners.get(compID);
                if (listeners != null && listeners.size() > 0) {
                    for (CompSynchronizer.SyncListener listener : listeners) {
                        listener.onSyncProgressChanged(compID, progressPercent, bytePerSecond, totalBytes);
                    }
                }
            }
        }, handler);
    }

    @Override
    public void onSyncComplete(final String compID, final boolean succeed, final SyncResult result) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // remove() rather than get(): after completion, any later request for this ID must
                // register its listener again.
                List<CompSynchronizer.SyncListener> listeners = syncLisnteners.remove(compID);
                if (listeners != null && listeners.size() > 0) {
                    for (CompSynchronizer.SyncListener listener : listeners) {
                        listener.onSyncComplete(compID, succeed, result);
                    }
                }
            }
        }, handler);
    }

    /**
     * Holder class defers construction until getInstance() first runs, and class initialization
     * creates the instance once.
     */
    private static class SingleTonHolder {
        private static final CompSyncExecutor INSTANCE = new CompSyncExecutor();
    }
}
