/*
 * Probes each address once with a TCP connect to port 443 and keeps the answer for the life of the
 * process.
 */
package com.sina.util.dnscache.net;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tells whether an address can take HTTPS requests: it must accept a connect on port 443. Each
 * address is checked once.
 */
public class CheckIpUtil {

    private static final CheckIpUtil INSTANCE = new CheckIpUtil();
    private static final int TIMEOUT_MILLIS = 1500;

    private final Map<String, Boolean> checked = new ConcurrentHashMap<>();

    public static CheckIpUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The first call for an address blocks up to 1.5 s; a failure is kept too and never probed
     * again.
     */
    public boolean isRealChecked(String ip) {
        Boolean result = checked.get(ip);
        if (result == null) {
            result = connects(ip);
            checked.put(ip, result);
        }
        return result;
    }

    private static boolean connects(String ip) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, 443), TIMEOUT_MILLIS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
