/*
 * Measures an address by timing a TCP connect to port 80 instead of ICMP.
 */
package com.sina.util.dnscache.ping;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Times a TCP connect to port 80 of the address (plain ICMP needs privileges the app lacks).
 */
public class IcmpPinger implements Pinger {

    /** Least gap between two speed-test rounds started by the timer. */
    public static long timerThresholdMillis = 60 * 1000;

    private static final int TIMEOUT_MILLIS = 2000;

    @Override
    public int ping(String ip, String domain) {
        // Wall-clock ms: a connect that finishes 35 ms after this reading gives 35.
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, 80), TIMEOUT_MILLIS);
            return (int) (System.currentTimeMillis() - start);
        } catch (Exception e) {
            // Any failure, including a connect still pending after 2000 ms, gives -1.
            return -1;
        }
    }
}
