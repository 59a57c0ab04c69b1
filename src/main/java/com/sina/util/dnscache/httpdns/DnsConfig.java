/*
 * Process-wide mutable settings that the cache classes read directly, so a change affects later
 * reads only: DbCacheImpl, for instance, takes ttlMillis when it builds a lifetime cache.
 */
package com.sina.util.dnscache.httpdns;

/**
 * Settings of the DNS cache.
 */
public class DnsConfig {
    public static boolean enabled = true;
    /** Speed-test period, and the least gap between two tests of one address. */
    public static long refreshIntervalMillis = 5 * 60 * 1000;
    public static int speedTestIntervalMillis = 5 * 60 * 1000;
    /** Addresses taken per resolved request. */
    public static int maxIpsPerDomain = 3;
    public static int maxDomainsPerRequest = 2;
    /** Lifetime of a looked-up address list. */
    public static long ttlMillis = 10 * 60 * 1000;
}
