// Stand-in for the Xiaomi MiPush SDK (not served): keeps the Huawei token and connect flag locally.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class HWPushHelper {
    private static volatile boolean needConnect;
    private static volatile String token;

    public static void reportError(String error, int statusCode) {
        Log.w("HWPushHelper", error + " " + statusCode);
    }

    public static void setNeedConnect(boolean need) {
        needConnect = need;
    }

    public static boolean hasNetwork(Context context) {
        return PushNetwork.hasNetwork(context);
    }

    public static boolean isHmsTokenSynced(Context context) {
        return token != null;
    }

    public static void uploadToken(Context context, String token) {
        HWPushHelper.token = token;
    }
}
