/*
 * A LinkedList whose add drops the oldest elements first, so it holds at most the last capacity
 * items.
 */
package com.ximalaya.ting.android.xmtrace.utils;

import java.util.LinkedList;

/**
 * Keeps only the last capacity elements added.
 */
public class FixSizeLinkedList extends LinkedList<Object> {
    private final int capacity;

    public FixSizeLinkedList(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean add(Object o) {
        // capacity must be at least 1, since an empty list cannot drop any more. With capacity 3
        // holding a, b, c, adding d leaves b, c, d.
        while (size() >= capacity) {
            removeFirst();
        }
        return super.add(o);
    }
}
