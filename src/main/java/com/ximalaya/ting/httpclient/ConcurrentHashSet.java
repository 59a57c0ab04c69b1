/*
 * Set stored as the keys of a ConcurrentHashMap, each mapped to one shared placeholder. Iteration
 * uses the map's key set, so it does not throw ConcurrentModificationException during concurrent
 * changes. Null elements are rejected by the map with NullPointerException.
 */
package com.ximalaya.ting.httpclient;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentHashSet<E> extends AbstractSet<E> implements Set<E> {

    /**
     * Returns a new, separate set built by copy instead of using Object.clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    private static final Object PRESENT = new Object();

    private ConcurrentHashMap<E, Object> map;

    public ConcurrentHashSet() {
        map = new ConcurrentHashMap<E, Object>();
    }

    public ConcurrentHashSet(Collection<? extends E> c) {
        // Sizes the map so c fits under the 0.75 load factor, with a minimum of 16; example: 30
        // elements give 30/0.75+1 = 41.
        map = new ConcurrentHashMap<E, Object>(Math.max((int) (c.size() / .75f) + 1, 16));
        addAll(c);
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public boolean contains(Object o) {
        return map.containsKey(o);
    }

    public Iterator<E> iterator() {
        return map.keySet().iterator();
    }

    public boolean add(E e) {
        // put returns the previous value, so a duplicate add returns false and leaves the set
        // unchanged.
        return map.put(e, PRESENT) == null;
    }

    public boolean remove(Object o) {
        return map.remove(o) != null;
    }

    public void clear() {
        map.clear();
    }

    public ConcurrentHashSet<E> copy() {
        return new ConcurrentHashSet<E>(this);
    }

}
