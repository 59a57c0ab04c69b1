/*
 * Stateless helpers, apart from the static debuggable flag. initDebuggable fills that flag from
 * the app's manifest flag, and UploadController uses it to choose the test host. The format checks
 * return false on null or empty input rather than throw. The gzip helpers return null when the
 * text cannot be encoded.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmas.xmutils.app.AppHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Helpers of the log uploaders: debuggable flag, checks of the log head fields, JSON and gzip.
 */
public class XlogUtils {
    /**
     * Matches the 8-4-4-4-12 hex layout in either letter case, anchored at both ends so no extra
     * text is accepted.
     */
    private static final Pattern UUID_PATTERN =
            Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

    /**
     * Stays false until initDebuggable runs.
     */
    public static boolean debuggable = false;

    public static void initDebuggable(Context context) {
        debuggable = isDebuggable(context);
    }

    public static boolean isDebuggable(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getPackageName() {
        Context context = AppHelper.getApplication();
        return context != null ? context.getPackageName() : "";
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Any exception from the system service counts as no network.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isUuidFormat(String s) {
        return s != null && UUID_PATTERN.matcher(s).matches();
    }

    /**
     * Null or empty input is not all digits; Character.isDigit also accepts digits of other
     * scripts, not only 0 to 9.
     */
    public static boolean isAllDigits(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the leading numeric parts of a version: "1.5.4.test" gives "1.5.4"; a version with no
     * numeric leading part is returned unchanged.
     */
    public static String shortenVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return version;
        }
        StringBuilder result = null;
        // split drops trailing empty parts, so "1.2." gives "1.2"; "1..2" stops at the empty part
        // and gives "1"; "beta.1" keeps no part and is returned whole.
        for (String part : version.split("\\.")) {
            if (!isAllDigits(part)) {
                break;
            }
            if (result == null) {
                result = new StringBuilder(part);
            } else {
                result.append('.').append(part);
            }
        }
        return result == null ? version : result.toString();
    }

    public static String globalToJson(Global global) {
        return global == null ? null : new Gson().toJson(global);
    }

    public static byte[] gzipString(String content, String charset) {
        if (content == null) {
            return null;
        }
        try {
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so it also yields null.
            return gzip(content.getBytes(charset));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The gzipped content behind a two-byte header holding the byte length of the global JSON that
     * starts the content.
     */
    public static byte[] gzipWithHeader(String content, short globalSize, String charset) {
        byte[] zipped = gzipString(content, charset);
        if (zipped == null) {
            return null;
        }
        // ByteBuffer writes big-endian, so a globalSize of 300 becomes the bytes 0x01 0x2C ahead
        // of the gzip data.
        return ByteBuffer.allocate(2 + zipped.length).putShort(globalSize).put(zipped).array();
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(data);
        } finally {
            // close finishes the deflater and writes the gzip trailer, so the bytes must be taken
            // only after it.
            gzip.close();
        }
        return out.toByteArray();
    }
}
