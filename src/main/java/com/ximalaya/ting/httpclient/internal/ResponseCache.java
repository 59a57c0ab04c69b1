/*
 * A two-level response cache: an in-memory LruCache keyed by URL and sized by CacheEntry.getSize,
 * backed by the persistent CacheStore. getCached and load look in memory first, then in the store,
 * and copy store hits into memory. put updates the memory entry in place and, if asked, saves it.
 * CacheControl flags decide whether the cache is bypassed, how old an entry may be, and whether
 * request params and headers match.
 */
package com.ximalaya.ting.httpclient.internal;

import android.content.Context;
import android.util.LruCache;

import com.ximalaya.ting.httpclient.CacheControl;
import com.ximalaya.ting.httpclient.internal.CacheEntry;

import java.util.HashMap;
import java.util.Map;

public class ResponseCache {

    private CacheStore store;
    private LruCache<String, CacheEntry> memory;

    /**
     * sizeLimit is the memory capacity in getSize units; maxSize is the byte limit on the database
     * file.
     */
    public ResponseCache(Context context, int sizeLimit, int maxSize) {
        this.store = new CacheStore(context, maxSize);
        this.memory = new LruCache<String, CacheEntry>(sizeLimit) {
            @Override
            protected int sizeOf(String key, CacheEntry entry) {
                return entrySize(key, entry);
            }

            protected int entrySize(String key, CacheEntry entry) {
                return entry.getSize();
            }
        };
    }

    public CacheEntry getCached(String url,
                                Map<String, ?> params,
                                Map<String, ?> headers,
                                CacheControl cacheControl) {

        // useNetwork skips both levels, and null tells the caller to go to the network.
        if (cacheControl.useNetwork) {
            return null;
        }

        CacheEntry entry = memory.get(url);
        if (entry == null) {
            entry = store.queryEntry(url);
            if (entry == null) {
                return null;
            } else {
                memory.put(url, entry);
            }
        }

        // maxAge is in seconds; e.g. maxAge 60 and an entry updated 61,000 ms ago gives 61000 >
        // 60000, so null. The 1000L keeps the product from overflowing int, and a stale entry
        // stays in memory.
        if (System.currentTimeMillis() - entry.getUpdateTime() > cacheControl.maxAge * 1000L) {
            return null;
        }

        // The maps are copied into HashMaps before keyMatcher sees them, and a null map stays
        // null.
        Map<String, Object> param1 = params == null ? null : new HashMap<String, Object>(params);
        Map<String, String> param2 = entry.getParams() == null ? null : new HashMap<String, String>(entry.getParams());

        Map<String, Object> header1 = headers == null ? null : new HashMap<String, Object>(headers);
        Map<String, String> header2 = entry.getHeaders() == null ? null : new HashMap<String, String>(entry.getHeaders());
        boolean match = cacheControl.keyMatcher.matches(param1, param2, header1, header2);
        if (!match) {
            return null;
        }

        // Only the stored update_time is refreshed. The memory entry's updateTime is unchanged, so
        // age checks on a memory hit still count from the last put.
        store.touchEntry(entry.getId());

        return entry;
    }

    public void put(String url,
                    Map<String, ?> params,
                    Map<String, ?> headers,
                    int responseCode,
                    String responseBody,
                    Map<String, String> responseHeaders,
                    CacheControl cacheControl) {

        // ignoreVary skips caching entirely, in memory as well as in the store.
        if (cacheControl.ignoreVary) {
            return;
        }

        CacheEntry entry = memory.get(url);
        if (entry == null) {
            entry = new CacheEntry();
            memory.put(url, entry);
        }

        entry.setUrl(url);
        entry.setParams(params);
        entry.setHeaders(headers);
        entry.setResponseCode(responseCode);
        entry.setResponseBody(responseBody);
        entry.setResponseHeaders(responseHeaders);
        entry.setUpdateTime(System.currentTimeMillis());

        // With saveToCache off, the response lives only in memory and disappears when the LruCache
        // evicts it.
        if (!cacheControl.saveToCache) {
            return;
        }

        store.saveEntry(entry);
    }

    public CacheEntry load(String url) {
        // Unlike getCached, no age, network or key checks apply; whatever is cached for the URL is
        // returned.
        CacheEntry entry = memory.get(url);
        if (entry == null) {
            entry = store.queryEntry(url);
            if (entry != null) {
                memory.put(url, entry);
            }
        }

        return entry;
    }
}
