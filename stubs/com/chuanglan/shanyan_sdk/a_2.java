// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, names as the code calls them): the SDK's entry; no carrier service is reachable here, so init, the number pre-fetch and the sign-in page all report failure.
package com.chuanglan.shanyan_sdk;

import android.content.Context;

public class a_2 {

    /**
     * Code the SDK reports when the carrier service cannot be used.
     */
    private static final int UNAVAILABLE = 1023;

    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(Context context, String appId, com.chuanglan.shanyan_sdk.e.e listener) {
        if (listener != null) {
            listener.a(UNAVAILABLE, "one-key login is not available");
        }
    }

    public void a(com.chuanglan.shanyan_sdk.e.d listener) {
        if (listener != null) {
            listener.getPhoneInfoStatus(UNAVAILABLE, "one-key login is not available");
        }
    }

    public void a(com.chuanglan.shanyan_sdk.f.b config) {
    }

    public void a(com.chuanglan.shanyan_sdk.d.a_2 listener) {
    }

    public void a(boolean autoFinish, com.chuanglan.shanyan_sdk.e.h openListener, com.chuanglan.shanyan_sdk.e.g loginListener) {
        if (openListener != null) {
            openListener.a(UNAVAILABLE, "one-key login is not available");
        }
    }

    public void b() {
    }
}
