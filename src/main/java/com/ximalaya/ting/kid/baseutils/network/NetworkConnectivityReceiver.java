/*
 * Turns a broadcast into a callback. onReceive ignores its context and intent, so every broadcast
 * the receiver is registered for, whatever its action, calls onConnectivityChanged.
 */
package com.ximalaya.ting.kid.baseutils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener of each connectivity change broadcast.
 */
public class NetworkConnectivityReceiver extends BroadcastReceiver {

    public interface ConnectivityListener {
        void onConnectivityChanged();
    }

    private final ConnectivityListener listener;

    public NetworkConnectivityReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onConnectivityChanged();
    }
}
