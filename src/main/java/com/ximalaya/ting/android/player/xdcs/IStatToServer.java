/*
 * Reporting sink the player calls per request: HTTP DNS lookups are added and ended with the same
 * seven fields, plain requests take four, and all values, timestamps included, are passed as
 * strings.
 */
package com.ximalaya.ting.android.player.xdcs;

/** Where the player reports its HTTP DNS and plain network requests. */
public interface IStatToServer {
    void addHttpDnsEvent(String requestUrl, String requestResult, String requestSeq, String requestHost,
                         String userAgent, String requestTs, String errorInfo);

    void addEndHttpDnsRequest(String requestUrl, String requestResult, String requestSeq, String requestHost,
                              String userAgent, String requestTs, String errorInfo);

    void statNormalRequest(String requestUrl, String userAgent, String requestTs, String errorInfo);

    void endAllHttpDnsRequest();
}
