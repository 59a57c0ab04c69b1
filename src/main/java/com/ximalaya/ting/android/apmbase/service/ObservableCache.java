/*
 * CacheStore that forwards read and write to a delegate; with no delegate, read returns an empty
 * string and write does nothing.
 */
package com.ximalaya.ting.android.apmbase.service;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class ObservableCache implements CacheStore {
    private CacheStore delegate;
    private Set<Object> observers = new HashSet<>();

    /**
     * No-arg form, the one ServiceRegistry's createDefault path invokes reflectively.
     */
    public ObservableCache() {
    }

    /**
     * Context form, the one ServiceRegistry's getOrCreate looks up via
     * getDeclaredConstructor(Context.class).
     */
    public ObservableCache(Context context) {

    }

    @Override
    public String read(String key) {
        if (null != delegate) {
            return delegate.read(key);
        }
        return "";
    }

    @Override
    public void write(String key) {
        if (null != delegate) {
            delegate.write(key);
        }
    }
}
