/*
 * Classifies the device's current connection and SIM operator, and broadcasts changes to
 * listeners. The query methods each ask ConnectivityManager afresh through resolveNetWorkType,
 * which reports WIFI directly and refines MOBILE through the TelephonyManager radio type in
 * getNetWorkType. The first listener added while an application is available snapshots the state
 * into the volatile fields and registers two receivers on the application. Connectivity broadcasts
 * then refresh both fields on a worker thread and notify every listener on the UI thread, while
 * SIM-state broadcasts only refresh the SIM type.
 */
package com.ximalaya.ting.android.xmutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmas.xmutils.SystemServiceManager;
import com.ximalaya.ting.android.xmas.xmutils.app.AppHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkType {
    /**
     * Last snapshot written by refreshNetworkState. Only notifyNetworkChanged reads it; the public
     * query methods recompute the type on every call.
     */
    private static volatile NetWorkType currentNetWorkType;
    /**
     * Last operator code from getSimType, -1 until the first refresh. SimStateReceiver may
     * overwrite it without notifying listeners.
     */
    private static volatile int currentSimType = -1;
    /**
     * Copy-on-write, so a listener may add or remove listeners while a notification loop is
     * iterating.
     */
    private static List<NetworkChangeListener> receivers = new CopyOnWriteArrayList<>();
    /**
     * Set by the first addNetworkChangeListener call that finds an application. It is never reset
     * here, so the receivers are registered at most once per process.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    private static volatile int changeCount = 0;

    /**
     * Maps the TelephonyManager radio type to a generation. A missing TelephonyManager or any
     * exception leaves networkType at 0, which matches no case. For example, NETWORK_TYPE_HSPAP
     * yields NETWORKTYPE_3G and NETWORK_TYPE_LTE yields NETWORKTYPE_4G.
     */
    public static NetWorkType getNetWorkType(Context context) {
        int networkType = 0;
        try {
            TelephonyManager mTelephony = SystemServiceManager.getTelephonyManager(context);
            networkType = mTelephony.getNetworkType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetWorkType.NETWORKTYPE_2G;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetWorkType.NETWORKTYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetWorkType.NETWORKTYPE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetWorkType.NETWORKTYPE_5G;
            // Anything not listed is reported as WAP.
            default:
                return NetWorkType.NETWORKTYPE_WAP;
        }
    }

    /**
     * Delegates to getCurrentNetWorkType. The result is null only for a null context.
     */
    public static NetWorkType getNetworkType(Context context) {
        return getCurrentNetWorkType(context);
    }

    /**
     * False for a null context and for NETWORKTYPE_INVALID. INVALID also covers a connected
     * network whose type name is neither WIFI nor MOBILE.
     */
    public static boolean isConnectToNetwork(Context context) {
        NetWorkType type = getCurrentNetWorkType(context);
        return type != null && type != NetWorkType.NETWORKTYPE_INVALID;
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnectToNetwork(context);
    }

    public static boolean isConnectWifi(Context context) {
        return getCurrentNetWorkType(context) == NetWorkType.NETWORKTYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isConnectWifi(context);
    }

    /**
     * True for any mobile generation and also for WAP. False for WIFI, INVALID and a null context.
     */
    public static boolean isConnectMobile(Context context) {
        NetWorkType type = getCurrentNetWorkType(context);
        return type != null && type != NetWorkType.NETWORKTYPE_INVALID && type != NetWorkType.NETWORKTYPE_WIFI;
    }

    /**
     * The connectivity and SIM receivers are registered on the application the first time a listener
     * is added.
     */
    public static void addNetworkChangeListener(NetworkChangeListener listener) {
        // A null listener is skipped but still triggers the one-time setup below. The contains
        // check keeps the list free of duplicates.
        if (listener != null && !receivers.contains(listener)) {
            receivers.add(listener);
        }
        Context context = AppHelper.getApplication();
        // compareAndSet lets only one caller register the receivers. If the application is not
        // available yet, the flag stays false and a later call retries.
        if (context != null && initialized.compareAndSet(false, true)) {
            // The snapshot is taken before registering, so the fields already hold values when the
            // first broadcast is handled.
            refreshNetworkState(context);
            context.registerReceiver(new NetworkBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            context.registerReceiver(new SimStateReceiver(), new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
        }
    }

    public static void removeNetworkChangeListener(NetworkChangeListener listener) {
        receivers.remove(listener);
    }

    /**
     * Fetches the ConnectivityManager through the shared service cache. A null context makes that
     * return null, and resolveNetWorkType then returns null.
     */
    private static NetWorkType getCurrentNetWorkType(Context context) {
        ConnectivityManager connectivityManager = SystemServiceManager.getConnectivityManager(context);
        return resolveNetWorkType(context, connectivityManager);
    }

    /**
     * Returns null only for a null context. Otherwise it returns INVALID, WIFI or the mobile
     * generation from getNetWorkType.
     */
    private static NetWorkType resolveNetWorkType(Context context, ConnectivityManager connectivityManager) {
        if (context == null) {
            return null;
        }
        NetworkInfo activeNetInfo = null;
        // A null or failing ConnectivityManager is caught here, leaving activeNetInfo null so the
        // result is INVALID.
        try {
            if (connectivityManager == null) {
                connectivityManager = SystemServiceManager.getConnectivityManager(context);
            }
            activeNetInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetWorkType netType = NetWorkType.NETWORKTYPE_INVALID;

        if (activeNetInfo == null || !activeNetInfo.isConnected()) {
            return NetWorkType.NETWORKTYPE_INVALID;
        }

        // The type name is compared case-insensitively. Any other name, such as ETHERNET, leaves
        // netType at NETWORKTYPE_INVALID even though a network is connected.
        String type = activeNetInfo.getTypeName();
        if ("WIFI".equalsIgnoreCase(type)) {
            netType = NetWorkType.NETWORKTYPE_WIFI;

        } else if ("MOBILE".equalsIgnoreCase(type)) {
            netType = getNetWorkType(context);
        }
        return netType;
    }

    public static class NetworkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Null intents and other actions are ignored.
            if (intent == null || !TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
                return;
            }
            // The state refresh runs off the UI thread. Listeners are then called on the UI thread
            // with the freshly stored fields.
            AppHelper.runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    refreshNetworkState(context);
                    // With no listeners the refresh still runs, keeping the snapshot current, but
                    // no UI task is posted.
                    if (receivers.isEmpty()) {
                        return;
                    }
                    AppHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyNetworkChanged(context, intent);
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns -1 for a null context; otherwise returns the code from getSimTypeFromOperator.
     */
    public static int getSimType(final Context context) {
        if (context == null) {
            return -1;
        }
        TelephonyManager telephonyManager = SystemServiceManager.getTelephonyManager(context);
        return getSimTypeFromOperator(telephonyManager);
    }

    /**
     * 0 = 中国移动，1 = 中国联通，2 = 中国电信，3 = 其他，-1 = 无法获取
     */
    public static int getSimTypeFromOperator(TelephonyManager telephonyManager) {
        // A null TelephonyManager gives -1. An unreadable or empty operator string gives 3
        // instead.
        if (telephonyManager == null) {
            return -1;
        }

        String operator = null;
        try {
            operator = telephonyManager.getSimOperator();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(operator)) {
            return 3;
        }

        // The operator string is parsed and matched numerically; only if parsing throws are the
        // same codes compared as strings. For example, "46001" parses to 46001 and returns 1,
        // while "460019" parses but matches no case and returns 3.
        int operatorId = 0;
        try {
            operatorId = Integer.valueOf(Integer.parseInt(operator));
        } catch (Exception e) {
            e.printStackTrace();

            if ("46000".equals(operator)
                    || "46002".equals(operator)
                    || "46007".equals(operator)
                    || "46020".equals(operator)) {
                return 0;
            }

            if ("46001".equals(operator)
                    || "46006".equals(operator)
                    || "46009".equals(operator)) {
                return 1;
            }

            if ("46003".equals(operator)
                    || "46005".equals(operator)
                    || "46011".equals(operator)) {
                return 2;
            }
            return 3;
        }

        // Together the nested switches cover each listed code once. Every unmatched value ends in
        // the innermost default of 3.
        switch (operatorId) {
            case 46020:
                return 0;
            case 46009:
                return 1;
            case 46011:
                return 2;
            default:
                switch (operatorId) {
                    case 46005:
                    case 46003:
                        return 2;
                    case 46002:
                        return 0;
                    case 46001:
                        return 1;
                    default:
                        switch (operatorId) {
                            case 46000:
                                return 0;
                            case 46007:
                                return 0;
                            case 46006:
                                return 1;
                            default:
                                return 3;
                        }
                }
        }
    }

    /**
     * Writes both volatile fields. It runs on the caller's thread at setup and on a worker thread
     * for each connectivity broadcast.
     */
    private static void refreshNetworkState(Context context) {
        currentNetWorkType = getCurrentNetWorkType(context);
        currentSimType = getSimType(context);
    }

    /**
     * Passes the stored snapshot rather than recomputing it, so all listeners in one round see the
     * same values.
     */
    private static void notifyNetworkChanged(Context context, Intent intent) {
        for (NetworkChangeListener receiver : receivers) {
            receiver.onNetworkChanged(context, intent, currentNetWorkType, currentSimType);
        }
    }

    /**
     * Refreshes only currentSimType, on a worker thread. Listeners are not notified, so they see
     * the new SIM type at the next connectivity broadcast.
     */
    public static class SimStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                AppHelper.runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        currentSimType = getSimType(context);
                    }
                });
            }
        }
    }

    /**
     * Connection categories, each with a lowercase label and an int index. The indexes do not
     * follow declaration order (4G is 6, WIFI is 5), so compare by getIndex or by the constant
     * itself, not by ordinal().
     */
    public enum NetWorkType {
        NETWORKTYPE_INVALID("no_network", 1),
        NETWORKTYPE_WAP("wap", 2),
        NETWORKTYPE_2G("2g", 3),
        NETWORKTYPE_3G("3g", 4),
        NETWORKTYPE_4G("4g", 6),
        NETWORKTYPE_WIFI("wifi", 5),
        NETWORKTYPE_5G("5g", 7);
        private String name;
        private int index;

        NetWorkType(String name, int i) {
            this.name = name;
            this.index = i;
        }

        /**
         * Linear search by index. An index with no constant, such as 0 or 8, returns null.
         */
        public static String getName(int index) {
            for (NetWorkType type : values()) {
                if (type.getIndex() == index) {
                    return type.name;
                }
            }
            return null;
        }

        /**
         * Returns the lowercase label, such as "wifi". Enum.name() instead returns the constant
         * identifier.
         */
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
