/*
 * Callback for network changes, given the context, intent, new network type and signal level.
 */
package com.ximalaya.ting.android.xmutil;

import android.content.Context;
import android.content.Intent;

public interface NetworkChangeListener {
    void onNetworkChanged(Context context, Intent intent, NetworkType.NetWorkType netType, int signalLevel);
}
