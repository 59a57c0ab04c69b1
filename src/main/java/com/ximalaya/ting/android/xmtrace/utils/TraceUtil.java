package com.ximalaya.ting.android.xmtrace.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Helpers for reading downloaded trace config: gzip detection and inflation, safe error text.
 */
public class TraceUtil {

    /**
     * Checks the two-byte gzip magic number; masking with 0xff turns the signed bytes into 0 to
     * 255, and a null input or one of three bytes or fewer gives false.
     */
    public static boolean isGzip(byte[] bytes) {
        return bytes != null && bytes.length > 2
                && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b;
    }

    public static String unGzip(byte[] bytes, String charset) throws IOException {
        // The constructor reads the gzip header and throws IOException when it is bad.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // An unknown charset name throws UnsupportedEncodingException, an IOException.
            return out.toString(charset);
        } finally {
            // Closing the gzip stream also closes the byte array stream under it.
            in.close();
        }
    }

    public static String safeMessage(String message) {
        return message == null ? "" : message;
    }

    public static void logException(Throwable e) {
        // Logs the full stack trace as text under the tag "XMTrace".
        TraceLogger.logError("XMTrace", android.util.Log.getStackTraceString(e));
    }
}
