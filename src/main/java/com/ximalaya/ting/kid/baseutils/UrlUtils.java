/*
 * Derives cache file names from urls by delegating the hashing to the player library's MD5 helper.
 */
package com.ximalaya.ting.kid.baseutils;

import com.ximalaya.ting.android.player.MD5;

/**
 * Url helpers.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * A file name for caching the content of the url: the MD5 hex digest of the url, so that the
     * same url always maps to the same file and the name holds no path separators.
     */
    public static String toFileName(String url) {
        return MD5.md5(url);
    }
}
