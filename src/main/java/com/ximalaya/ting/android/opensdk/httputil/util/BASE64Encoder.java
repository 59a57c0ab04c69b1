/*
 * Null in gives null out; an empty array gives an empty string.
 */
package com.ximalaya.ting.android.opensdk.httputil.util;

import android.util.Base64;

/** Base64 text of bytes, on one line. */
public class BASE64Encoder {
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
