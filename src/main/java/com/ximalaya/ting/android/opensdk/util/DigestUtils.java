/*
 * Both digests share one helper that hashes the UTF-8 bytes and writes two hex digits per byte,
 * giving 32 characters for MD5 and 40 for SHA-1; data must not be null.
 */
package com.ximalaya.ting.android.opensdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Lower-case hex digests of a string's UTF-8 bytes. */
public class DigestUtils {

    public static String md5Hex(String data) {
        return hex("MD5", data);
    }

    public static String sha1Hex(String data) {
        return hex("SHA-1", data);
    }

    private static String hex(String algorithm, String data) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask after the shift drops sign extension: byte 0xA5 (-91) yields the digits
                // a and 5.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
