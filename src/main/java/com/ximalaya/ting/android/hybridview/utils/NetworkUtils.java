/*
 * A start-up helper that may switch off HTTP keep-alive for the whole process.
 */
package com.ximalaya.ting.android.hybridview.utils;

public class NetworkUtils {
    /**
     * Connection reuse of HttpURLConnection was broken before Froyo; later systems keep it on.
     */
    public static void disableConnectionReuseIfNecessary() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
            // A system property is process-wide, so on those levels every HttpURLConnection opens
            // a fresh connection.
            System.setProperty("http.keepAlive", "false");
        }
    }
}
