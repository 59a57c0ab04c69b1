/*
 * Keeps one process-wide record of the current network and pushes changes to registered listeners.
 * A connectivity callback posts a refresh message. Handling it detects the connection type and,
 * for mobile only, the operator. It then stores the result and notifies every listener while
 * holding the monitor's lock. New listeners get the stored value at once, which is NONE until the
 * first refresh.
 */
package com.ximalaya.ting.kid.baseutils.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ximalaya.ting.kid.baseutils.network.Network.Operator;
import com.ximalaya.ting.kid.baseutils.network.Network.Type;

import java.util.HashSet;
import java.util.Set;

/**
 * 网络监控类.
 */
public class NetworkMonitor {

    private static final String TAG = "NetworkMonitor";

    private static NetworkMonitor instance;

    /**
     * Built from the application context so the singleton keeps no shorter-lived context; later
     * calls ignore their argument.
     */
    public static synchronized NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkMonitor(context.getApplicationContext());
        }
        return instance;
    }

    // 当前网络
    private Network network = new Network(Network.Type.NONE);

    private Context context;

    // 网络监听者集合
    private Set<NetworkListener> listeners = new HashSet<>();

    public interface NetworkListener {
        void onNetworkChanged(Network network);
    }

    private MonitorHandler handler;

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    public synchronized void addListener(NetworkListener listener) {
        if (listener == null) {
            return;
        }

        // 添加时给新的监听者同步当前网络
        listener.onNetworkChanged(network);
        // Being a set, adding the same listener twice keeps one entry, yet that listener is still
        // called once more with the current network.
        listeners.add(listener);
    }

    private void sendMessage(int message) {
        handler.sendEmptyMessage(message);
    }

    /**
     * 检测当前网络
     * @return Network
     */
    private Network detectNetwork() {
        Type type;
        int networkType = NetworkUtils2.getNetworkType(context);
        switch (networkType) {
            case 0:
                type = Type.MOBILE;
                break;
            case 1:
                type = Type.WIFI;
                break;
            default:
                type = Type.NONE;
                break;
        }
        // WIFI and NONE carry a null operator.
        Operator operator = type == Type.MOBILE ?
                detectOperator() : null;
        return new Network(type, operator);
    }

    /**
     * 检测运营商
     */
    private Operator detectOperator() {
        Operator operator;
        int operatorType = NetworkUtils2.getOperatorType(context);
        switch (operatorType) {
            case 0:
                operator = Operator.CMCC;
                break;
            case 1:
                operator = Operator.UNICOM;
                break;
            case 2:
                operator = Operator.TELECOM;
                break;
            // Any code outside 0 to 2 maps to OTHER rather than null.
            default:
                operator = Operator.OTHER;
                break;
        }
        return operator;
    }

    /**
     * Shares the lock with addListener, so a listener added during an update gets either the old
     * value followed by the new one, or only the new one.
     */
    private synchronized void updateNetwork(Network network) {
        this.network = network;
        notifyListeners(network);
    }

    private void notifyListeners(Network network) {
        for (NetworkListener listener : listeners) {
            listener.onNetworkChanged(network);
        }
    }

    private class MonitorHandler extends Handler {

        NetworkMonitor monitor;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // What 0 stops the handler's looper, after which its queued messages are no longer
                // handled.
                case 0:
                    monitor.handler.getLooper().quit();
                    break;

                case 1:
                    monitor.updateNetwork(monitor.detectNetwork());
                    break;
            }
        }
    }

    private NetworkConnectivityReceiver.ConnectivityListener connectivityListener = new NetworkConnectivityReceiver.ConnectivityListener() {

        @Override
        public void onConnectivityChanged() {
            // Dropping a still-queued refresh first collapses a burst of changes into a single
            // detection.
            handler.removeMessages(1);
            sendMessage(1);
        }
    };
}
