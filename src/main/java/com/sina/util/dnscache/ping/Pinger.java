package com.sina.util.dnscache.ping;

/**
 * Measures how fast an address answers.
 */
public interface Pinger {
    /** @return the round trip in ms, or -1 when the address does not answer */
    int ping(String ip, String domain);
}
