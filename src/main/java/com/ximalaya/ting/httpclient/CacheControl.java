/*
 * Per-request cache settings held as public mutable fields, plus two matchers that check whether
 * cached request parameters agree with the parameters of a response. Cached values are compared as
 * strings, so a cached Integer 5 matches a response value "5".
 */
package com.ximalaya.ting.httpclient;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

public class CacheControl {

    public boolean useNetwork;

    public long maxAge;

    public boolean saveToCache;

    public boolean ignoreVary;

    public ReadCacheWhen readCacheWhen;

    public CacheKeyMatcher keyMatcher;

    public ParamsMatcher paramsMatcher;

    public static enum ReadCacheWhen {
        ON_ERROR,
        IMMEDIATELY
    }

    public static class CacheKeyMatcher {

        /**
         * Each non-empty cached map must find every key in its response map with an equal string
         * value; extra response keys are allowed, and null or empty cached maps pass. Example:
         * cached {id=5} against {id="5", page="1"} gives true, against {id="6"} gives false.
         */
        public boolean matches(final Map<String, ?> cachedKeyParams, final Map<String, String> responseKeyParams, final Map<String, ?> cachedParams, final Map<String, String> responseParams) {
            if (cachedKeyParams != null && cachedKeyParams.size() > 0) {
                // A response map with fewer entries cannot hold every cached key, so it is
                // rejected before comparing keys.
                if (responseKeyParams == null || responseKeyParams.size() < cachedKeyParams.size()) {
                    return false;
                }
                for (final String key : cachedKeyParams.keySet()) {
                    // String.valueOf turns a null cached value into "null", which matches only a
                    // response value of that literal text.
                    final String value = String.valueOf(cachedKeyParams.get(key));
                    final String mValue = responseKeyParams.get(key);
                    if (!TextUtils.equals(value, mValue)) {
                        return false;
                    }
                }
            }
            if (cachedParams != null && cachedParams.size() > 0) {
                if (responseParams == null || responseParams.size() < cachedParams.size()) {
                    return false;
                }
                for (final String key : cachedParams.keySet()) {
                    final String value = String.valueOf(cachedParams.get(key));
                    final String mValue = responseParams.get(key);
                    if (!TextUtils.equals(value, mValue)) {
                        return false;
                    }
                }
            }
            return true;
        }

    }

    public static class ParamsMatcher {

        /**
         * Applies the same rule as the second half of CacheKeyMatcher.matches, to a single pair of
         * maps.
         */
        public boolean matches(final Map<String, ?> cachedParams, final Map<String, String> responseParams) {
            if (cachedParams != null && cachedParams.size() > 0) {
                if (responseParams == null || responseParams.size() < cachedParams.size()) {
                    return false;
                }
                for (final String key : cachedParams.keySet()) {
                    final String value = String.valueOf(cachedParams.get(key));
                    final String mValue = responseParams.get(key);
                    if (!TextUtils.equals(value, mValue)) {
                        return false;
                    }
                }
            }
            return true;
        }

    }
}
