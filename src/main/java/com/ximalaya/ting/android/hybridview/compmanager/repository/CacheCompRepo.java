/*
 * Gives subclasses an in-memory map from component id to component. Every helper is synchronized
 * on the repository object, so reads and writes from different threads do not interleave.
 * Components without an id are never cached.
 */
package com.ximalaya.ting.android.hybridview.compmanager.repository;

import com.ximalaya.ting.android.hybridview.compmanager.CompRepo;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A repository with the components it has read kept in memory by id.
 */
public abstract class CacheCompRepo implements CompRepo {
    private final Map<String, Component> cache = new LinkedHashMap<>();

    protected synchronized Component getCache(String compId) {
        return compId == null ? null : cache.get(compId);
    }

    protected synchronized List<Component> getAllCache() {
        // Returns a copy in insertion order, so callers can iterate over it while other threads
        // change the cache.
        return new ArrayList<>(cache.values());
    }

    protected synchronized void cache(Component component) {
        if (component != null && component.getID() != null) {
            // put replaces an entry that has the same id but keeps that entry's original place in
            // the insertion order.
            cache.put(component.getID(), component);
        }
    }

    protected synchronized void cache(List<Component> components) {
        // A null list throws NullPointerException; null elements are skipped by cache(Component).
        for (Component component : components) {
            cache(component);
        }
    }

    protected synchronized void removeCache(String compId) {
        cache.remove(compId);
    }

    protected synchronized void removeAllCache() {
        cache.clear();
    }
}
