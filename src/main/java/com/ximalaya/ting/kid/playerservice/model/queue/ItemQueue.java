/*
 * Holds queue items and finds an incomplete next, previous or lowest-priority-number item,
 * returning null when none exists.
 */
package com.ximalaya.ting.kid.playerservice.model.queue;

import java.util.HashSet;
import java.util.Set;

/**
 * 一个queue里装了多个item，可从另一个queue复制（fork）。
 */
public class ItemQueue {

    private Set<QueueItem> items = new HashSet<>();

    public ItemQueue() {
        this(null);
    }

    /**
     * Forking shares item references, so completing an item through one queue also hides it from
     * the other.
     */
    public ItemQueue(ItemQueue fork) {
        if (fork != null) {
            items.addAll(fork.items);
        }
    }

    public QueueItem getNextItem() {
        QueueItem item = findFirstActive(NextItem.class);
        return item;
    }

    public QueueItem getPreviousItem() {
        QueueItem item = findFirstActive(PreviousItem.class);
        return item;
    }

    // 取未完成的PriorityItem中priority数值最小的一个
    public QueueItem getHighestPriority() {
        // Priorities 3, 1 and 2 yield the item with 1, and on a tie the first one iterated wins.
        PriorityItem highest = null;
        for (QueueItem item : items) {
            if (!item.isCompleted()
                    && item instanceof PriorityItem
                    && (highest == null || highest.getPriority() > ((PriorityItem) item).getPriority())) {
                highest = (PriorityItem) item;
            }
        }
        return highest;
    }

    /**
     * With several matching incomplete items, HashSet iteration order decides which one is
     * returned.
     */
    private QueueItem findFirstActive(Class type) {
        for (QueueItem item : items) {
            if (!item.isCompleted() && type.isInstance(item)) {
                return item;
            }
        }
        return null;
    }
}
