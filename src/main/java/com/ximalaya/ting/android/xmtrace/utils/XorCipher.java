/*
 * XORs each byte in place with the cycled UTF-8 key bytes and returns the same array; a second
 * call with the same key restores it.
 */
package com.ximalaya.ting.android.xmtrace.utils;

import java.io.UnsupportedEncodingException;

/**
 * 简单的加解密算法
 */
public class XorCipher {

    public static byte[] xorBytes(byte[] bytes, String key) throws UnsupportedEncodingException {
        byte[] k = key.getBytes("UTF-8");

        for (int i = 0, iS = bytes.length, kS = k.length; i < iS; i++) {
            bytes[i] = (byte) (bytes[i] ^ (k[i % kS]));
        }
        return bytes;
    }
}
