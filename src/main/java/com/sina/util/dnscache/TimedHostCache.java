/*
 * Records when each host was stored and reports whether that record is younger than a timeout,
 * dropping stale records as they are checked.
 */
package com.sina.util.dnscache;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class TimedHostCache {
    private ConcurrentHashMap<String, Long> timestamps = new ConcurrentHashMap<>();
    /**
     * The default timeout is 300 * 1000 ms, which is five minutes.
     */
    private long timeoutMillis = 300 * 1000;

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public synchronized void put(String host, Long timestamp) {
        timestamps.put(host, timestamp);
    }

    /**
     * Age is measured against System.currentTimeMillis, so put needs timestamps on that clock. An
     * entry exactly timeoutMillis old counts as expired.
     */
    public synchronized boolean isValid(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        if (timestamps.containsKey(host)) {
            Long time = timestamps.get(host);
            long currentTime = System.currentTimeMillis();
            if (currentTime - time < timeoutMillis) {
                return true;
            } else {
                timestamps.remove(host);
                return false;
            }
        }
        return false;
    }
}
