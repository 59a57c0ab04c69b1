/*
 * One lookup per call, answered as an HttpDnsPack that DbCache.parsePack can store.
 */
package com.sina.util.dnscache.httpdns;

import com.sina.util.dnscache.model.HttpDnsPack;

/**
 * Looks up the addresses of a domain.
 */
public interface IpStatCache {
    HttpDnsPack requestPack(String domain, String url);
}
