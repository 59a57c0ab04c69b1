/*
 * Base queue entry with a name and a completed flag, false by default, and queue lookups skip
 * completed items.
 */
package com.ximalaya.ting.kid.playerservice.model.queue;

public abstract class QueueItem {
    private String name;
    private boolean completed;

    public String getName() {
        return name;
    }

    public boolean isCompleted() {
        return completed;
    }

    public QueueItem setCompleted(boolean completed) {
        this.completed = completed;
        return this;
    }
}
