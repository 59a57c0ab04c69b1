/*
 * Mutable holder read and written by the cache and the speed tests.
 */
package com.sina.util.dnscache.model;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Cached addresses of one domain.
 */
public class DomainModel {
    public String domain;
    /** The addresses expire after the pack's ttl and are then fetched again. */
    public boolean hasExpire = true;
    /**
     * A copy-on-write list lets readers iterate while other threads add addresses.
     */
    public CopyOnWriteArrayList<IpModel> ipModelArr = new CopyOnWriteArrayList<>();
}
