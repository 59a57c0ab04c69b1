/*
 * Supplies the app version and Android API level strings that appReady reports. The version name
 * is read from PackageManager once and cached in a static field, and getVersion trims it to at
 * most three dot-separated parts.
 */
package com.ximalaya.ting.android.opensdk.jspay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public class Util {

    /**
     * Cache for getVersionName; empty means not yet loaded or a failed lookup, so a failure is
     * retried on the next call.
     */
    private static String sVersion = "";


    // 版本号超过三段时只保留前三段
    public static String getVersion(Context context) {
        String name = getVersionName(context);
        if (!TextUtils.isEmpty(name)) {
            String[] splits = name.split("\\.");
            if (splits != null && splits.length > 3) {
                StringBuilder builder = null;
                for (int i = 0; i < 3; i++) {
                    if (builder == null) {
                        builder = new StringBuilder();
                        builder.append(splits[i]);
                    } else {
                        builder.append(".");
                        builder.append(splits[i]);
                    }
                }
                if (builder != null) {
                    name = builder.toString();
                }
            }
        }
        return name;
    }

    public static String getVersionName(Context context) {
        if(!TextUtils.isEmpty(sVersion)){
            return sVersion;
        }
        // With no context and nothing cached, the empty cached value is returned.
        if (context == null) {
            return sVersion;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (info != null) {
                    sVersion = info.versionName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure resets the cache to empty so that the next call tries again.
            sVersion = "";
        }
        return sVersion;
    }

    public static String getSimpleSystemVersion() {
        // For example, API level 29 yields "Android29".
        return "Android" + Build.VERSION.SDK_INT;
    }
}
