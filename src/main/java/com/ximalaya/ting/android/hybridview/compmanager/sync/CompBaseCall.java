/*
 * A Callable answering Boolean that holds the component it works on, the listener for sync
 * progress and a fixed priority for the queue to compare; subclasses supply call().
 */
package com.ximalaya.ting.android.hybridview.compmanager.sync;

import com.ximalaya.ting.android.hybridview.compmanager.CompSynchronizer;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.concurrent.Callable;

/**
 * One queued job on a component; a higher priority runs first.
 */
public abstract class CompBaseCall<T extends Component> implements Callable<Boolean> {
    protected final T component;
    protected final CompSynchronizer.SyncListener syncListener;
    private final int priority;

    public CompBaseCall(T component, CompSynchronizer.SyncListener syncListener, int priority) {
        this.component = component;
        this.syncListener = syncListener;
        this.priority = priority;
    }

    public T getComponent() {
        return component;
    }

    public int getPriority() {
        return priority;
    }
}
