/*
 * Builds request URLs for the firework sync, registry, popup, native and event endpoints. Each
 * method starts from the uat host and swaps to the live or test host when env is 1 or 4. Any other
 * value, such as 0 or 2, yields uat. Only the live host uses https.
 */
package com.ximalaya.ting.android.firework;

import com.ximalaya.ting.android.time.ServerTime;

class FireworkUrls {
    // env: 1 = live, 4 = test, anything else = uat
    static String getSyncUrl(int env, int appId) {
        // Example: getSyncUrl(1, 7) replaces this default with the live sync URL ending in
        // appId=7.
        String syncUrl = "http://mobile.uat.appserver.example/firework-portal/v6/sync?appId=" + appId;

        if (env == 1) {
            syncUrl = "https://mobile.appserver.example/firework-portal/v6/sync?appId=" + appId;
        } else if (env == 4) {
            syncUrl = "http://mobile.test.appserver.example/firework-portal/v6/sync?appId=" + appId;
        }

        return syncUrl;
    }

    static String getRegistryUrl(int env, int appId) {
        String url = "http://mobile.uat.appserver.example/firework-portal/v2/registry?appId=" + appId;

        if (env == 1) {
            url = "https://mobile.appserver.example/firework-portal/v2/registry?appId=" + appId;
        } else if (env == 4) {
            url = "http://mobile.test.appserver.example/firework-portal/v2/registry?appId=" + appId;
        }

        return url;
    }

    /**
     * Takes no appId and ends with the current server time as a path segment, so successive calls
     * generally differ. For env 1 or 4 the time is read twice and the second reading is used.
     */
    static String getPopupUrl(int env) {
        String url = "http://mobile.uat.appserver.example/firework-callback/v2/ad/popup/" + ServerTime.getServerTime();

        if (env == 1) {
            url = "https://mobile.appserver.example/firework-callback/v2/ad/popup/" + ServerTime.getServerTime();
        } else if (env == 4) {
            url = "http://mobile.test.appserver.example/firework-callback/v2/ad/popup/" + ServerTime.getServerTime();
        }

        return url;
    }

    static String getNativeUrl(int env, int appId) {
        String url = "http://mobile.uat.appserver.example/firework-portal/native?appId=" + appId;

        if (env == 1) {
            url = "https://mobile.appserver.example/firework-portal/native?appId=" + appId;
        } else if (env == 4) {
            url = "http://mobile.test.appserver.example/firework-portal/native?appId=" + appId;
        }

        return url;
    }

    static String getEventUrl(int env, int appId) {
        String url = "http://mobile.uat.appserver.example/firework-event/event?appId=" + appId;

        if (env == 1) {
            url = "https://mobile.appserver.example/firework-event/event?appId=" + appId;
        } else if (env == 4) {
            url = "http://mobile.test.appserver.example/firework-event/event?appId=" + appId;
        }

        return url;
    }
}
