/*
 * ips starts as an empty array, so a pack built without addresses can still be looped over.
 */
package com.sina.util.dnscache.model;

/**
 * Answer of one lookup: the domain, its addresses and how long they stay valid.
 */
public class HttpDnsPack {
    public String domain;
    public String[] ips = new String[0];
    public long ttlMillis;
}
