/*
 * Leaves URLs unchanged except for a secure URL whose host contains an underscore, and compares
 * two maps where null counts as a value.
 */
package com.ximalaya.ting.httpclient;

import android.text.TextUtils;

import java.util.Map;

class UrlUtils {

    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if ("https://".regionMatches(true, 0, url, 0, "https://".length())) {
            String left = url.substring("https://".length(), url.length());
            int hostIndex = left.indexOf("/");
            if (hostIndex < 0) {
                hostIndex = left.length();
            }
            if (hostIndex > 0 && left.substring(0, hostIndex).contains("_")) {
                // hosts containing an underscore keep the secure scheme
                url = "https://" + left;
            }
        }
        return url;
    }

    /**
     * Two nulls are equal; one null and one non-null are not; otherwise Map.equals decides.
     */
    public static boolean mapsEqual(Map map1, Map map2) {
        return map1 == null && map2 == null || map1 != null && map2 != null && map1.equals(map2);
    }
}
