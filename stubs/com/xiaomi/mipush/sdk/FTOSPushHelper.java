// Stand-in for the Xiaomi MiPush SDK (not served): keeps the vivo (FTOS) token and register flag locally.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class FTOSPushHelper {
    private static volatile boolean needRegister;
    private static volatile String token;

    public static boolean hasNetwork(Context context) {
        return PushNetwork.hasNetwork(context);
    }

    public static void setNeedRegister(boolean need) {
        needRegister = need;
    }

    public static void uploadToken(Context context, String regId) {
        token = regId;
    }
}
