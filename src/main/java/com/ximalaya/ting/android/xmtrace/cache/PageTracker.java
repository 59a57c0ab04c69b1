/*
 * Keeps a three-slot history of page names, shifted on each page start and read through volatile
 * fields.
 */
package com.ximalaya.ting.android.xmtrace.cache;

/**
 * The names of the current page and of the two pages shown before it.
 */
public class PageTracker {
    private static volatile String currentPageName;
    private static volatile String lastPageName;
    private static volatile String previousPageName;

    /**
     * The order of assignments matters: each slot is copied down before it is overwritten. After
     * pages A, B and C start, current is C, last is B and previous is A.
     */
    public static synchronized void onPageStarted(String pageName) {
        previousPageName = lastPageName;
        lastPageName = currentPageName;
        currentPageName = pageName;
    }

    public static String getCurrentPageName() {
        return currentPageName;
    }

    /**
     * The page shown before the current one.
     */
    public static String getLastPageName() {
        return lastPageName;
    }

    /**
     * The page shown before the last one.
     */
    public static String getPreviousPageName() {
        return previousPageName;
    }
}
