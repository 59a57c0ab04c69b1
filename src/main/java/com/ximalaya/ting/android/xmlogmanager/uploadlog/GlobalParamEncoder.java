/*
 * Scrambles bytes with a repeating key and returns a new array of the same length, or the input
 * itself when data or key is missing.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import java.nio.charset.StandardCharsets;

/**
 * Scrambles an upload body with the server key (byte-wise XOR, so applying it twice restores the
 * data); an empty key leaves the data unchanged.
 */
public class GlobalParamEncoder {

    public static byte[] encode(byte[] data, String key) {
        if (data == null || key == null || key.isEmpty()) {
            return data;
        }
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // With a 3-byte key, data byte 4 uses key byte 4 % 3 = 1, so the key bytes repeat from
            // the start across the data.
            result[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return result;
    }
}
