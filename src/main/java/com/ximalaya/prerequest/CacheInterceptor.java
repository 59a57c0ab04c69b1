/*
 * Short-circuits the chain from a static map shared by every instance. A fresh hit answers without
 * calling proceed, and only a response with code 0 is stored.
 */
package com.ximalaya.prerequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers a pre-request from an earlier successful answer for the same page URL and request URL,
 * while that answer is younger than {@link #MAX_AGE_MILLIS}; otherwise asks the next interceptor
 * and keeps its successful answer.
 */
class CacheInterceptor implements RequestInterceptor {

    static final long MAX_AGE_MILLIS = 60 * 1000;

    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

    private final String preRequestId;

    private static class Entry {
        final PreResponse response;
        final long time;

        Entry(PreResponse response, long time) {
            this.response = response;
            this.time = time;
        }
    }

    CacheInterceptor(String preRequestId) {
        this.preRequestId = preRequestId;
    }

    @Override
    public PreResponse intercept(InterceptorChain chain) {
        PreRequest request = chain.request;
        String key = preRequestId + "\n" + request.url;
        Entry entry = CACHE.get(key);
        long now = System.currentTimeMillis();
        // With MAX_AGE_MILLIS at 60000, an entry stored at t=1000 answers until t=60999, and from
        // t=61000 the request proceeds. A stale entry stays in the map until a new code-0 answer
        // replaces it.
        if (entry != null && now - entry.time < MAX_AGE_MILLIS) {
            PreResponse cached = entry.response;
            // The copy carries the current request, so the caller gets back its own request on a
            // cached answer.
            return new PreResponse(cached.responseCode, cached.message, cached.body, request);
        }
        PreResponse response = chain.proceed();
        if (response != null && response.responseCode == 0) {
            CACHE.put(key, new Entry(response, now));
        }
        return response;
    }
}
