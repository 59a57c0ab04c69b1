/*
 * Returns the UTF-8 bytes of value; a null value throws a NullPointerException.
 */
package com.ximalaya.huibenguan.android.tool;

import java.nio.charset.StandardCharsets;

/**
 * Turns a device value into the bytes that DeviceUtils encodes as Base64.
 */
public class EncodeUtils {

    public static byte[] encode(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
