/*
 * Callback told of a connectivity change, with the broadcast intent, the resolved connection
 * category and the SIM operator code.
 */
package com.ximalaya.ting.android.xmas.xmutils;

import android.content.Context;
import android.content.Intent;

import com.ximalaya.ting.android.xmutil.NetworkType;

public interface NetworkChangeListener {
    void onNetworkChanged(Context context, Intent intent, NetworkType.NetWorkType netWorkType, int simType);
}
