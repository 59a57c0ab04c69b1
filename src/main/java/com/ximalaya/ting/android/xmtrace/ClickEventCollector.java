/*
 * Counts clicks, scrolls and timed start/end dispatches through one shared instance, and keeps
 * recent values for each. Each event bumps a counter and adds a position, index or duration to a
 * FixSizeLinkedList created with size 5.
 */
package com.ximalaya.ting.android.xmtrace;

import android.view.View;

import com.ximalaya.ting.android.xmtrace.utils.FixSizeLinkedList;

public class ClickEventCollector {
    private long clickCount = 0;
    private long scrollCount = 0;
    private long dispatchCount = 0;
    private FixSizeLinkedList clickPositions = new FixSizeLinkedList(5);
    private FixSizeLinkedList scrollPositions = new FixSizeLinkedList(5);
    private FixSizeLinkedList startIndexes = new FixSizeLinkedList(5);
    private FixSizeLinkedList endIndexes = new FixSizeLinkedList(5);
    private FixSizeLinkedList durations = new FixSizeLinkedList(5);
    private long startTime;

    private ClickEventCollector() {

    }

    /**
     * The holder class loads on the first getInstance call, which creates the instance lazily and
     * only once.
     */
    private static class SingletonHolder {
        public static ClickEventCollector INSTANCE = new ClickEventCollector();
    }

    public static ClickEventCollector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns the view's on-screen top-left corner as "x,y", for example "120,540"; a null view
     * gives an empty string.
     */
    private static String getLocationString(View view) {
        if (view == null)
            return "";
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0] + "," + location[1];
    }

    public synchronized void onClick(View view) {
        clickCount++;
        clickPositions.add(getLocationString(view));
    }

    public void onScroll(View view) {
        scrollCount++;
        scrollPositions.add(getLocationString(view));
    }

    /**
     * Only one start time is kept, so overlapping start/end pairs measure from the latest onStart.
     */
    public synchronized void onStart(View view, int index) {
        startIndexes.add(index);
        startTime = System.currentTimeMillis();
    }

    public synchronized void onEnd(View view, int index) {
        dispatchCount++;
        endIndexes.add(index);
        long duration = System.currentTimeMillis() - startTime;
        durations.add(duration);
        // Zeroed after each end, so the next duration needs a fresh onStart.
        startTime = 0;
    }
}
