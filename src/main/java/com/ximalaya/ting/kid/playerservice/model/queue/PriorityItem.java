/*
 * Queue item carrying an int priority, and getHighestPriority prefers smaller numbers.
 */
package com.ximalaya.ting.kid.playerservice.model.queue;

/**
 * 带优先级的队列项目
 */
public class PriorityItem extends QueueItem {
    private int priority;

    public int getPriority() {
        return priority;
    }

}
