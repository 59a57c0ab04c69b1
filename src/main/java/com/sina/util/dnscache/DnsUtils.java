/*
 * Stateless static helpers the DNS cache uses to tell addresses from host names, reduce URLs to
 * lower-case hosts, test hosts against the whitelist that DnsRefreshController fills, split
 * backup-domain lists and swap a URL's host for a resolved address. The resolver helpers block on
 * the system resolver and return error text instead of throwing.
 */
package com.sina.util.dnscache;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Host and address helpers of the DNS cache.
 */
public final class DnsUtils {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /**
     * Loose shape only: hex digits, colons and dots with at least one colon; isIpv6Address adds
     * the two-colon rule.
     */
    private static final Pattern IPV6 = Pattern.compile("^[0-9a-fA-F:.]*:[0-9a-fA-F:.]*$");

    private DnsUtils() {
    }

    /** Called at start-up and after the cache is cleared; these helpers keep no state to reset. */
    static void init() {
    }

    public static boolean isIpv4Address(String s) {
        return s != null && IPV4.matcher(s).matches();
    }

    public static boolean isIpv6Address(String s) {
        if (s == null) {
            return false;
        }
        // Strips the brackets of a URL-style address, e.g. "[::1]" becomes "::1".
        String bare = s.startsWith("[") && s.endsWith("]") ? s.substring(1, s.length() - 1) : s;
        // Different first and last colon positions mean at least two colons, so "ab:80", which
        // fits the pattern, is rejected.
        return bare.indexOf(':') != bare.lastIndexOf(':') && IPV6.matcher(bare).matches();
    }

    public static boolean isIpv6(String s) {
        return isIpv6Address(s);
    }

    public static boolean isIp(String s) {
        return isIpv4Address(s) || isIpv6Address(s);
    }

    /** The lower-case host of a URL, or the text itself when it is already a bare host. */
    public static String normalizeDomain(String url) {
        // Null and empty text are returned as they are.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String host = url;
        // Text without a scheme is kept whole, port included: "Example.com:8080" gives
        // "example.com:8080".
        if (url.contains("://")) {
            try {
                // URI.create throws on bad syntax, and getHost is null for hosts it cannot parse,
                // such as ones with an underscore.
                host = URI.create(url).getHost();
            } catch (IllegalArgumentException e) {
                host = null;
            }
            if (host == null) {
                host = url.substring(url.indexOf("://") + 3);
                int end = host.length();
                for (char c : new char[]{'/', '?', '#', ':'}) {
                    int i = host.indexOf(c);
                    if (i >= 0 && i < end) {
                        end = i;
                    }
                }
                host = host.substring(0, end);
            }
        }
        // Locale.ROOT keeps the lower-casing the same in every device language.
        return host.toLowerCase(Locale.ROOT);
    }

    public static boolean isWhitelisted(String hostOrUrl) {
        String host = normalizeDomain(hostOrUrl);
        // Null input gives null from normalizeDomain and so false.
        return host != null && DnsRefreshController.whitelist.contains(host);
    }

    /** Backup domains come as one text separated by commas or semicolons. */
    public static String[] splitBackupDomains(String backupDomain) {
        List<String> out = new ArrayList<>();
        if (backupDomain != null) {
            // "a.com; b.com,,c.com" gives ["a.com", "b.com", "c.com"]; blank parts are dropped and
            // the rest trimmed.
            for (String part : backupDomain.split("[,;]")) {
                if (!part.trim().isEmpty()) {
                    out.add(part.trim());
                }
            }
        }
        return out.toArray(new String[0]);
    }

    /**
     * Puts newHost in place of host in the authority of url; the path and query stay as they are.
     */
    public static String replaceHost(String url, String host, String newHost) {
        // newHost may be empty, which removes the host.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(host) || newHost == null) {
            return url;
        }
        int start = url.indexOf("://");
        // The search starts after the scheme, so the scheme text itself is never replaced.
        start = start < 0 ? 0 : start + 3;
        int at = url.toLowerCase(Locale.ROOT).indexOf(host.toLowerCase(Locale.ROOT), start);
        if (at < 0) {
            return url;
        }
        return url.substring(0, at) + newHost + url.substring(at + host.length());
    }

    /**
     * Same as replaceHost, with the new host as the second argument.
     */
    public static String replaceUrlHost(String url, String newHost, String host) {
        return replaceHost(url, host, newHost);
    }

    /** The first address the system resolver gives for the URL's host, or the error text. */
    public static String getResolvedIp(String url) {
        try {
            return InetAddress.getByName(normalizeDomain(url)).getHostAddress();
        } catch (Exception e) {
            // String.valueOf turns a null message into "null".
            return String.valueOf(e.getMessage());
        }
    }

    /** "host:ip1,ip2" from the system resolver, or "host:" and the error text. */
    public static String getDnsDetail(String url) {
        String host = normalizeDomain(url);
        StringBuilder sb = new StringBuilder().append(host).append(':');
        try {
            InetAddress[] all = InetAddress.getAllByName(host);
            for (int i = 0; i < all.length; i++) {
                sb.append(i == 0 ? "" : ",").append(all[i].getHostAddress());
            }
        } catch (Exception e) {
            sb.append(e.getMessage());
        }
        return sb.toString();
    }
}
