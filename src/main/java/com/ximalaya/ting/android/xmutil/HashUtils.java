/*
 * Hashes a byte array or a string with a MessageDigest and renders the digest as lowercase hex,
 * left-padded with zeros to at least 32 characters. On null input or a digest failure, digestBytes
 * returns an empty string and digestString returns its input unchanged; failures are also sent to
 * Logger2.debug.
 */
package com.ximalaya.ting.android.xmutil;

import java.math.BigInteger;
import java.security.MessageDigest;

public class HashUtils {
    public static String digestBytes(byte[] bytes) {
        String s = "";
        if (bytes != null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("");
                messageDigest.update(bytes);

                // Signum 1 makes BigInteger read the digest as unsigned, so the hex has no minus
                // sign but drops leading zero digits; the loop puts them back, e.g. a 30-character
                // result gets two leading zeros.
                s = new BigInteger(1, messageDigest.digest()).toString(16);
                StringBuilder sb = new StringBuilder();
                int length = 32 - s.length();
                while (length > 0) {
                    sb.append("0");
                    length--;
                }
                sb.append(s);
                return sb.toString();
            } catch (Exception e) {
                Logger2.debug("" + e.getMessage());
            }
        }
        return s;
    }

    public static String digestString(String s) {
        if (s != null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("");
                // getBytes uses the platform default charset, so the same text can hash
                // differently where that charset differs.
                messageDigest.update(s.getBytes());
                // The input is replaced only once the digest has succeeded, so an earlier failure
                // leaves s as the original text to return.
                s = new BigInteger(1, messageDigest.digest()).toString(16);
                StringBuilder sb = new StringBuilder();
                int length = 32 - s.length();
                while (length > 0) {
                    sb.append("0");
                    length--;
                }
                sb.append(s);
                return sb.toString();
            } catch (Exception e) {
                Logger2.debug("" + e.getMessage());
            }
        }
        return s;
    }
}
