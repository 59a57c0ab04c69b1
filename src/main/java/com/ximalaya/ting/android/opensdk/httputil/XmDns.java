/*
 * Deprecated OkHttp Dns singleton that answers lookups from a host-to-IP map when HTTP DNS and
 * GatewaySwitchManager.USE_TICKET are both on. Otherwise it resolves through the system resolver.
 * putIpData fills the map from within this package, and the map is a ConcurrentHashMap so it can
 * be read and written from different threads. A static helper separately reports whether an HTTP
 * proxy is configured.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.sina.util.dnscache.DnsCacheManager;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

@Deprecated
public class XmDns implements Dns {
    private static final String TAG = "XMDNS";
    private static volatile XmDns singleton;
    private Map<String, String> ipMap = new ConcurrentHashMap<>();
    /**
     * A null hostname fails fast. A NullPointerException from InetAddress is rethrown as
     * UnknownHostException with the original as cause, so callers only see the exception Dns
     * declares.
     */
    private Dns SYSTEM = new Dns() {
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            if(hostname == null) {
                throw new UnknownHostException("hostname == null");
            } else {
                try {
                    return Arrays.asList(InetAddress.getAllByName(hostname));
                } catch (NullPointerException e) {
                    UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
                    unknownHostException.initCause(e);
                    throw unknownHostException;
                }
            }
        }
    };

    private XmDns() {
    }

    /**
     * Both null checks run inside the outer lock, so every call synchronizes on the class.
     */
    public static XmDns getInstance() {
        synchronized(XmDns.class) {
            if(singleton == null) {
                synchronized(XmDns.class) {
                    if(singleton == null) {
                        singleton = new XmDns();
                    }
                }
            }

            return singleton;
        }
    }

    /**
     * A later put for the same host replaces the earlier IP. A null hostname or IP throws, since
     * ConcurrentHashMap rejects null keys and values.
     */
    void putIpData(String hostname, String ip) {
        this.ipMap.put(hostname, ip);
    }

    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if(DnsCacheManager.getInstance().isHttpDnsEnabled() && GatewaySwitchManager.USE_TICKET) {
            String ip = (String)this.ipMap.get(hostname);
            // A missing or empty entry falls through to the system resolver. A stored IP literal
            // is parsed by getAllByName without a network query, and its result fully replaces
            // system resolution.
            if(!TextUtils.isEmpty(ip)) {
                List<InetAddress> addresses = Arrays.asList(InetAddress.getAllByName(ip));
                Logger2.info("XMDNS", "hostname =  " + hostname + " ip = " + ip + " inetAddressList " + ((InetAddress)addresses.get(0)).getHostAddress());
                return addresses;
            }
        }

        return this.SYSTEM.lookup(hostname);
    }

    /**
     * From API 14 the proxy comes from the http.proxyHost and http.proxyPort system properties,
     * and earlier from android.net.Proxy. Returns true only when a host is set and the port is not
     * -1. An absent port property becomes -1 and gives false, and a non-numeric port throws into
     * the catch, also giving false.
     */
    public static boolean detectIfProxyExist(Context context) {
        boolean result = true;
        int sdkInt = Build.VERSION.SDK_INT;
        boolean useSystemProperty = sdkInt >= 14;

        try {
            String proxyHost;
            int proxyPort;
            if(useSystemProperty) {
                proxyHost = System.getProperty("http.proxyHost");
                String portProperty = System.getProperty("http.proxyPort");
                if(portProperty == null) {
                    portProperty = "-1";
                }

                proxyPort = Integer.parseInt(portProperty);
            } else {
                proxyHost = Proxy.getHost(context);
                proxyPort = Proxy.getPort(context);
            }

            if(proxyHost != null && proxyPort != -1) {
                return result;
            }

            result = false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return result;
    }
}
