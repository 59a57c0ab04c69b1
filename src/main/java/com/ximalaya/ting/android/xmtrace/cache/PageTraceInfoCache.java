/*
 * Keeps the trace info of the last 20 pages in a static, access-ordered map that drops the least
 * recently used entry.
 */
package com.ximalaya.ting.android.xmtrace.cache;

import com.ximalaya.ting.android.xmtrace.utils.TraceUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The trace info of the most recently shown pages, keyed by the page object's hash.
 */
public class PageTraceInfoCache {
    private static final int MAX_SIZE = 20;
    /**
     * The true argument orders entries by access, so removeEldestEntry drops the least recently
     * used one; putting a 21st distinct key evicts the oldest.
     */
    private static final Map<String, TraceUtils.TraceInfo> cache = new LinkedHashMap<String, TraceUtils.TraceInfo>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, TraceUtils.TraceInfo> eldest) {
            return size() > MAX_SIZE;
        }
    };

    /**
     * Synchronized because LinkedHashMap is not thread-safe and access order changes the map even
     * on reads; reusing a key replaces its info and marks it recent.
     */
    public static synchronized void put(TraceUtils.TraceInfo traceInfo, String key) {
        cache.put(key, traceInfo);
    }
}
