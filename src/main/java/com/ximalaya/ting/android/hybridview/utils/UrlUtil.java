/*
 * Extracts the host from a URL. Empty input gives an empty string, and input without a host comes
 * back unchanged.
 */
package com.ximalaya.ting.android.hybridview.utils;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtil {

    public static String getDomainFromUrl(String url) {
        if (TextUtils.isEmpty(url))
            return "";
        Uri uri = Uri.parse(url);
        if (uri != null) {
            String host = uri.getHost();
            if (host != null)
                return host;
        }
        return url;
    }

}
