/*
 * Runs the DNS cache's background tasks on one daemon thread, one at a time in submission order,
 * so a config fetch and speed tests never overlap; the daemon flag keeps the thread from holding
 * the process open.
 */
package com.sina.util.dnscache.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background thread of the DNS cache (speed tests, config fetches).
 */
public class DnsExecutor {

    private static final DnsExecutor INSTANCE = new DnsExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "dnscache-executor");
        t.setDaemon(true);
        return t;
    });

    public static DnsExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
