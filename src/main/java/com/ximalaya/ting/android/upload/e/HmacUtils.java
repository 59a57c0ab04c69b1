/*
 * Computes HMAC-SHA256 over data with a raw key and returns it Base64-encoded without line breaks.
 */
package com.ximalaya.ting.android.upload.e;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {

    public static String hmacSha256Base64(byte[] data, byte[] key){
        return Base64.encodeToString(hmacSha256(data,key), Base64.NO_WRAP);
    }

    private static byte[] hmacSha256(byte[] data, byte[] key) {
        return hmac(data, key, "hmacSha256");
    }

    private static byte[] hmac(byte[] data, byte[] key, String alg) {
        byte[] result = null;
        // Null or empty data or key returns null without touching the JCA, as does a failed
        // algorithm lookup or key init below.
        if (data == null || data.length == 0 || key == null || key.length == 0) {
            return result;
        }
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key, alg);
            // JCA algorithm names match case-insensitively, so "hmacSha256" resolves to the
            // standard HmacSHA256 Mac.
            Mac mac = Mac.getInstance(alg);
            mac.init(signingKey);
            result = mac.doFinal(data);
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
