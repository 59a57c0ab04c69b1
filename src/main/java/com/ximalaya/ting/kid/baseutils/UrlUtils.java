package com.ximalaya.ting.kid.baseutils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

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
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
