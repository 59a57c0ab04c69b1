/*
 * Turns process lifecycle events into foreground and background calls for a set of callbacks. One
 * static observer is attached to ProcessLifecycleOwner on the main thread the first time any
 * callback registers, and stays attached. ON_START of the process, which comes when the first
 * activity starts, becomes dispatchStart, and ON_STOP becomes dispatchEnd. All other events are
 * ignored.
 */
package com.ximalaya.ting.android.xmuimonitorbase.core;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells its callbacks when the app comes to the foreground (dispatchStart) and when it leaves it
 * (dispatchEnd), from the process lifecycle; a callback that is not valid is skipped.
 */
public class ActivityLifecycleMonitor {

    public abstract static class ActivityLifecycleCallback {
        public boolean isValid() {
            return true;
        }

        public void dispatchStart() {
        }

        public void dispatchEnd() {
        }
    }

    /**
     * A copy-on-write set lets callbacks be added or removed during a dispatch without
     * ConcurrentModificationException; a running loop sees the set as it was when it began.
     */
    private static final Set<ActivityLifecycleCallback> callbacks = new CopyOnWriteArraySet<>();
    /**
     * Read and written only on the main thread under the class lock, so the observer is added
     * exactly once.
     */
    private static boolean observing;

    private static final LifecycleEventObserver observer = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            for (ActivityLifecycleCallback callback : callbacks) {
                // isValid is asked on every event, so a callback can opt out without
                // unregistering.
                if (!callback.isValid()) {
                    continue;
                }
                if (event == Lifecycle.Event.ON_START) {
                    callback.dispatchStart();
                } else if (event == Lifecycle.Event.ON_STOP) {
                    callback.dispatchEnd();
                }
            }
        }
    };

    public static void register(ActivityLifecycleCallback callback) {
        // Adding the same callback twice is a no-op because callbacks is a set.
        callbacks.add(callback);
        // addObserver must run on the main thread, hence the post. An observer added while the app
        // is already started is replayed ON_CREATE and ON_START, so callbacks then get
        // dispatchStart right away.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (ActivityLifecycleMonitor.class) {
                    if (!observing) {
                        observing = true;
                        ProcessLifecycleOwner.get().getLifecycle().addObserver(observer);
                    }
                }
            }
        });
    }

    public static void unregister(ActivityLifecycleCallback callback) {
        // The observer stays attached even when the set becomes empty, and events then reach no
        // one.
        callbacks.remove(callback);
    }
}
