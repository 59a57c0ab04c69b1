/*
 * A single-method interface, so a lambda can implement it.
 */
package com.ximalaya.ting.kid.baseutils;

/**
 * Maps a request URL to the URL that is actually fetched (the same URL when nothing applies).
 */
public interface UrlRewriter {

    String rewrite(String url);
}
