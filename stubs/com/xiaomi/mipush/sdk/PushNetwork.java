// Stand-in for the Xiaomi MiPush SDK (not served): the network check shared by the vendor helpers.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class PushNetwork {
    private PushNetwork() {
    }

    @SuppressWarnings("deprecation")
    static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
