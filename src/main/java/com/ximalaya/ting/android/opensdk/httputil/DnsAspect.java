/*
 * Replaces OkHttp's DNS answer with a pinned IP for particular calls, so a call registered through
 * putData connects to a chosen address for its host. The around advice reads the hostname argument
 * and, by reflection, the Call held by the RouteSelector target. It looks that call up in the
 * shared map by its hashCode and returns the stored IP only when the hostname matches. In every
 * other case, including any exception, the original lookup proceeds. It does nothing unless the
 * process is the main or player process, HTTP DNS is enabled and GatewaySwitchManager.USE_TICKET
 * is still true.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.sina.util.dnscache.DnsCacheManager;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.internal.connection.RouteSelector;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class DnsAspect {
    private static final String TAG = "DnsAspect";

    /**
     * Keyed by Call.hashCode(). It is a ConcurrentHashMap because the advice reads it without a
     * lock, while putData and removeData are synchronized.
     */
    private Map<Integer, DnsDomainIp> map = new ConcurrentHashMap<>();

    private static volatile DnsAspect singleton;
    public static Context sContext;


    private DnsAspect() {
    }

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully built instance.
     */
    public static DnsAspect getInstance() {
        if (singleton == null) {
            synchronized (DnsAspect.class) {
                if (singleton == null) {
                    singleton = new DnsAspect();
                }
            }
        }
        return singleton;
    }

    class DnsDomainIp {
        public String host;
        public String ip;
    }

    synchronized void removeData(int hash) {
        map.remove(hash);
    }

    /**
     * Writes into the singleton's map whichever instance is used, and a later entry for the same
     * hash replaces the earlier one.
     */
    synchronized void putData(int hash, String host, String ip) {
        DnsDomainIp dnsData = new DnsDomainIp();
        dnsData.host = host;
        dnsData.ip = ip;
        getInstance().map.put(hash, dnsData);
    }


    @Pointcut("withincode(* com.ximalaya.ting.android.opensdk.dns.okhttpdns.OkHttpDnsImpl.lookup(..))")//包含此方法
    public void callHttpDns() {

    }

    @Around("callHttpDns()")
    public List<InetAddress> lookUp(ProceedingJoinPoint joinPoint) throws Throwable {
        // A null sContext, or any other process, gets the unmodified lookup.
        if (sContext == null || !(BaseUtil.isMainProcess(sContext) || BaseUtil.isPlayerProcess(sContext))) {
            return (List<InetAddress>) joinPoint.proceed(joinPoint.getArgs());
        }

        // USE_TICKET is turned off by GatewaySwitchManager when a server response says so, which
        // disables pinning for the rest of the process.
        if (!DnsCacheManager.getInstance().isHttpDnsEnabled() || !GatewaySwitchManager.USE_TICKET) {
            return (List<InetAddress>) joinPoint.proceed(joinPoint.getArgs());
        }

        try {
            //hostname
            String hostname = (String) joinPoint.getArgs()[0];
            if (TextUtils.isEmpty(hostname)) {
                return (List<InetAddress>) joinPoint.proceed(joinPoint.getArgs());
            }
            //通过反射取出call
            RouteSelector rs = (RouteSelector) joinPoint.getTarget();
            // Reads the private "call" field. If it is absent, the resulting exception is caught
            // below and the original lookup runs.
            Field mField = RouteSelector.class.getDeclaredField("call");
            mField.setAccessible(true);
            Call value = (Call) mField.get(rs);
            if (value == null) {
                return (List<InetAddress>) joinPoint.proceed(joinPoint.getArgs());
            }
            // The key must be the same hashCode that was passed to putData for this call.
            DnsDomainIp dnsData = getInstance().map.get(value.hashCode());

            if (dnsData == null || TextUtils.isEmpty(dnsData.host) || TextUtils.isEmpty(dnsData.ip)) {
                return (List<InetAddress>) joinPoint.proceed(joinPoint.getArgs());
            }

            // A call pinned for one host still resolves other hosts normally, for example on a
            // redirect to a different domain.
            if (hostname.equals(dnsData.host)) {
                // The stored value is passed straight to getAllByName, so a numeric IP string
                // yields that address without a network query.
                InetAddress[] address = InetAddress.getAllByName(dnsData.ip);
                List<InetAddress> inetaddress = Arrays.asList(address);

                Logger2.info(TAG, "hostname =  " + dnsData.host + " ip = " + dnsData.ip + " hashcode " + value.hashCode());
                return inetaddress;

            }
        } catch (Exception e) {
            // Any failure, such as a reflection error or a bad IP string, falls through to the
            // original lookup.
            e.printStackTrace();
        }
        return (List<InetAddress>) joinPoint.proceed(joinPoint.getArgs());
    }


    /**
     * On ICS and later it reads the http.proxyHost and http.proxyPort system properties. Earlier
     * versions use the deprecated android.net.Proxy getters. A non-numeric port throws, and the
     * method then returns false.
     */
    boolean detectIfProxyExist(Context context) {
        boolean ifProxyExist = false;

        boolean isIcsOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyHost;
        int proxyPort;

        try {
            if (isIcsOrLater) {
                proxyHost = System.getProperty("http.proxyHost");
                String portStr = System.getProperty("http.proxyPort");
                proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
            } else {
                proxyHost = Proxy.getHost(context);
                proxyPort = Proxy.getPort(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ifProxyExist;
        }

        // Both parts must be set: a missing port becomes -1, so a host alone does not count as a
        // proxy.
        ifProxyExist = (proxyHost != null && (proxyPort != -1));

        return ifProxyExist;
    }
}
