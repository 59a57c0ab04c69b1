/*
 * Bounded double-ended list that keeps at most capacity items by evicting from the opposite end on
 * each push. It returns the evicted item, so callers can tell whether the contents shifted.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera.playorder;

import java.util.LinkedList;

public class FixedLengthQueue<E> {

    private LinkedList<E> items = new LinkedList<>();

    private int capacity;

    public FixedLengthQueue(int capacity) {
        this.capacity = capacity;
    }

    /**
     * The copy gets its own list holding the same element references, so later pushes on either
     * queue leave the other one unchanged.
     */
    public FixedLengthQueue(FixedLengthQueue<E> queue) {
        this.capacity = queue.capacity;

        this.items.addAll(queue.items);
    }

    public E pushFront(E e) {
        E dropElement = null;
        // if full, drop the last element
        if (items.size() == capacity) {
            dropElement = items.pollLast();
        }

        items.offerFirst(e);
        return dropElement;
    }

    public E pushBack(E e) {
        E dropElement = null;
        // if full, drop the first element
        if (items.size() == capacity) {
            dropElement = items.pollFirst();
        }

        items.offerLast(e);

        return dropElement;
    }

    public E get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    @Override
    public String toString() {
        return "FixedLengthQueue{" +
                "queue=" + items +
                '}';
    }
}
