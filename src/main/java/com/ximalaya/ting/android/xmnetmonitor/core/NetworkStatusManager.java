/*
 * Tracks whether the device is online and passes network changes to registered listeners as the
 * strings "mobile", "wifi" or "notnet". init registers the handler with NetworkType once and seeds
 * the connected flag. The handler maps each reported type to a string and calls dispatchStatus on
 * the singleton, which updates the flag and notifies every listener. getNetworkState is a separate
 * static query that maps the current type in a similar way.
 */
package com.ximalaya.ting.android.xmnetmonitor.core;

import android.content.Context;
import android.content.Intent;

import com.ximalaya.ting.android.xmutil.Logger2;
import com.ximalaya.ting.android.xmutil.NetworkChangeListener;
import com.ximalaya.ting.android.xmutil.NetworkType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkStatusManager {
    /**
     * Volatile together with the synchronized init means the change listener is registered at most
     * once.
     */
    private volatile boolean initialized = false;
    /**
     * Reports true until init or the first dispatch sets it.
     */
    private boolean connected = true;
    private final NetworkChangeHandler listener = new NetworkChangeHandler();
    /**
     * A copy-on-write list lets listeners be added or removed while dispatchStatus is iterating.
     */
    private List<StatusListener> listeners;

    private static class SingletonHolder {
        private static NetworkStatusManager INSTANCE = new NetworkStatusManager();
    }

    public static NetworkStatusManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class NetworkChangeHandler implements NetworkChangeListener {

        @Override
        public void onNetworkChanged(Context context, Intent intent, NetworkType.NetWorkType state, int networkType) {
            if (state == null) {
                return;
            }

            // Any state not listed falls through and dispatches nothing, so the connected flag is
            // left unchanged.
            switch (state) {
                case NETWORKTYPE_WAP:
                case NETWORKTYPE_2G:
                case NETWORKTYPE_3G:
                case NETWORKTYPE_4G:
                case NETWORKTYPE_5G:
                    NetworkStatusManager.getInstance().dispatchStatus("mobile");
                    break;
                case NETWORKTYPE_WIFI:
                    NetworkStatusManager.getInstance().dispatchStatus("wifi");
                    break;
                case NETWORKTYPE_INVALID:
                    NetworkStatusManager.getInstance().dispatchStatus("notnet");
                    break;
            }
        }
    }

    private NetworkStatusManager() {
        listeners = new CopyOnWriteArrayList<>();
    }


    public synchronized void init(Context context) {
        if (!initialized) {
            initialized = true;
            connected = NetworkType.isNetworkAvailable(context);
            NetworkType.addNetworkChangeListener(listener);
        }
    }

    boolean isConnected() {
        return connected;
    }

    public void addListener(StatusListener statusListener) {
        // Duplicates are detected by equals, so the same listener is notified only once per
        // status.
        if (!listeners.contains(statusListener)) {
            listeners.add(statusListener);
        }
    }

    public void removeListener(StatusListener statusListener) {
        listeners.remove(statusListener);
    }

    void dispatchStatus(String status) {
        Logger2.info("NetWorkStatusManager", " net status " + status);
        // Only "notnet" clears the flag; any other string counts as connected.
        connected = true;
        if ("notnet".equals(status)) connected = false;
        for (StatusListener listener : listeners) {
            listener.onStatusChanged(status);
        }
    }

    /**
     * A null context or an invalid type returns "notnet". Every other type except wifi counts as
     * "mobile", which is broader than the handler's explicit list.
     */
    public static String getNetworkState(Context context) {
        String netWorkType = "notnet";
        if (context == null) {
            return netWorkType;
        }
        NetworkType.NetWorkType state = NetworkType.getNetWorkType(context);
        if (state == null || state == NetworkType.NetWorkType.NETWORKTYPE_INVALID) {
            return netWorkType;
        }
        netWorkType = "mobile";
        if (state == NetworkType.NetWorkType.NETWORKTYPE_WIFI) {
            netWorkType = "wifi";
        }
        return netWorkType;
    }

    public interface StatusListener {
        void onStatusChanged(String netWorkState);
    }
}
