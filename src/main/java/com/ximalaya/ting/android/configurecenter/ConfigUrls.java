/*
 * Builds the request URLs for the configure center. Each URL is a base host chosen from the
 * singleton's environment value plus a fixed portal path, followed by optional query pairs or a
 * current-millisecond path segment.
 */
package com.ximalaya.ting.android.configurecenter;

import java.util.Map;
import java.util.Set;

/**
 * 管理配置中心的url
 */

class ConfigUrls {

    /**
     * Appends each entry as key=value& in the map's iteration order, then drops the last &. For
     * example, {g=1, h=2} gives base + "football-portal/diff3/batch?g=1&h=2". A null or empty map
     * yields the bare path.
     */
    static String getBatchUrl(Map<String, String> groupNames) {
        String ret = getBaseUrl() + "football-portal/diff3/batch";
        if (groupNames != null && groupNames.size() > 0) {
            ret = ret + "?";
            Set<Map.Entry<String, String>> pairs = groupNames.entrySet();
            for (Map.Entry<String, String> pair : pairs) {
                ret = ret + pair.getKey() + "=" + pair.getValue() + "&";
            }
        }
        if (ret.endsWith("&")) {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    static String getDiffUrl() {
        return getBaseUrl() + "abtest-portal/diff";
    }

    static String getSyncUrl(Map<String, String> params) {
        // The current time in milliseconds becomes a path segment, so successive calls give
        // different URLs. Params are joined like the batch query.
        String ret = getBaseUrl() + "abtest-portal/sync/" + System.currentTimeMillis();
        if (params != null && params.size() > 0) {
            ret = ret + "?";
            Set<Map.Entry<String, String>> pairs = params.entrySet();
            for (Map.Entry<String, String> pair : pairs) {
                ret = ret + pair.getKey() + "=" + pair.getValue() + "&";
            }
            if (ret.endsWith("&")) {
                ret = ret.substring(0, ret.length() - 1);
            }
        }
        return ret;
    }


    static String getFeaturesUrl() {
        return getBaseUrl() + "facemask-portal/profile/features/" + System.currentTimeMillis();
    }

    /**
     * Environment value 4 picks the test host and 6 the uat host; any other value keeps the
     * default. The value is read on every call.
     */
    private static String getBaseUrl() {
        String url = "https://mobile.configcenter.example/";
        if (ConfigureCenterImpl.getInstance().getEnvironment() == 4) {
            url = "https://mobile.test.configcenter.example/";
        } else if (ConfigureCenterImpl.getInstance().getEnvironment() == 6) {
            url = "https://mobile.uat.configcenter.example/";
        }
        return url;
    }
}
