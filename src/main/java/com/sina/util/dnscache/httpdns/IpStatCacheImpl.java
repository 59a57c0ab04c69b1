/*
 * Builds a pack from every address the system resolver returns for the domain.
 */
package com.sina.util.dnscache.httpdns;

import com.sina.util.dnscache.model.HttpDnsPack;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Looks the domain up with the system resolver; an unknown domain gives null.
 */
public class IpStatCacheImpl implements IpStatCache {

    @Override
    public HttpDnsPack requestPack(String domain, String url) {
        try {
            // Blocks until the resolver answers, so it belongs off the main thread.
            InetAddress[] addresses = InetAddress.getAllByName(domain);
            HttpDnsPack pack = new HttpDnsPack();
            pack.domain = domain;
            pack.ips = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                pack.ips[i] = addresses[i].getHostAddress();
            }
            // The lifetime comes from DnsConfig, not from the DNS record.
            pack.ttlMillis = DnsConfig.ttlMillis;
            return pack;
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
