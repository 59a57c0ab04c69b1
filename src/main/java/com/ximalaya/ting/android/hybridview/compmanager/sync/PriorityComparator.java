/*
 * Orders executor queue entries: null ranks lowest, then runnables that are not
 * CompPriorityFuture, then CompPriorityFuture entries by ascending priority of their call. Two
 * non-prioritized runnables compare equal, so the queue decides their relative order.
 */
package com.ximalaya.ting.android.hybridview.compmanager.sync;

import java.util.Comparator;

/**
 * priority comparator
 */

public class PriorityComparator implements Comparator<Runnable> {

    @Override
    public int compare(Runnable lRun, Runnable rRun) {
        if (lRun == null) {
            return (rRun == null) ? 0 : -1;
        }

        if (rRun == null) {
            return 1;
        }

        if (!CompPriorityFuture.class.isInstance(lRun)) {
            return CompPriorityFuture.class.isInstance(rRun) ? -1 : 0;
        }

        if (!CompPriorityFuture.class.isInstance(rRun)) {
            return 1;
        }

        // Example: PRIORITY_HIGH 2 against PRIORITY_NORMAL 1 returns 1, so the high entry compares
        // as the greater one.
        int lPriority = ((CompPriorityFuture) lRun).getCall().getPriority();
        int rPriority = ((CompPriorityFuture) rRun).getCall().getPriority();

        int result = 0;
        if (lPriority > rPriority) {
            result = 1;
        } else if (lPriority < rPriority) {
            result = -1;
        }
        return result;
    }

}
