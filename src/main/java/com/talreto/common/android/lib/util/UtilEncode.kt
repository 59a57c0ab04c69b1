/*
 * Percent-encodes a string for use as a URL parameter, in UTF-8. Null or blank input returns an
 * empty string, and so does a failed encoding, which is only logged and never thrown.
 */
package com.talreto.common.android.lib.util

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object UtilEncode {

    private const val TAG="UtilEncode"

    fun encodeUrlParam(path: String?): String {
        if (path.isNullOrBlank()) {
            return ""
        }
        var encodePath = ""
        try {
            encodePath = URLEncoder.encode(path, StandardCharsets.UTF_8.name())
        } catch (e: UnsupportedEncodingException) {
            UtilLog.d(TAG,"exception:$e")
        }
        return encodePath
    }
}
