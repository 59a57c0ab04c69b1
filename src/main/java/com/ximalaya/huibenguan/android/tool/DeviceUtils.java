/*
 * Collects device and network details: IP and MAC addresses, IMEI, a UUID from EncryptUtil,
 * manufacturer, channel, carrier label, connection type and tablet screen size. Several results
 * are kept in static fields (uuid, manufacturer, macAddress, encodedMacAddress, channel), so the
 * first non-empty value is reused for the rest of the process. getEncodedMacAddress builds on
 * getMacAddress. getIpAddress hands off to intToIp or getLocalIpv4 depending on the active
 * connection.
 */
package com.ximalaya.huibenguan.android.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ximalaya.huibenguan.android.MainApplication;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.opensdk.httputil.util.BASE64Encoder;
import com.ximalaya.ting.android.xmutil.Logger2;
import com.ximalaya.ting.android.xmutil.NetworkType;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

public class DeviceUtils {

    /**
     * A non-empty value in these public caches short-circuits the matching getter, so writing to
     * them from outside changes what later calls return.
     */
    public static String manufacturer = null;
    public static String macAddress = null;
    public static String encodedMacAddress = null;
    public static String uuid = null;
    private static final String TAG = "e";
    /**
     * Loaded from the application on the first getChannel call that has a non-null context; null
     * means it has not been loaded yet.
     */
    private static String channel = null;
    private static boolean initialized = false;
    /**
     * Read by getCachedIp; starts as an empty string.
     */
    private static String ipCache = "";



    /**
     * Returns an empty string on Android 9 and below; on newer versions returns ipCache whatever
     * the initialized flag says.
     */
    public static String getCachedIp(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return "";
        }
        if (initialized) {
            return ipCache;
        }
        return ipCache;
    }

    /**
     * Any Throwable from the telephony lookup, such as a SecurityException, leaves the empty
     * string; a null from getDeviceId is passed through as null.
     */
    public static String getImei(Context context) {
        String imeiStr = "";
        try {
            TelephonyManager telephonemanage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imeiStr = telephonemanage.getDeviceId();
        } catch (Throwable e) {

        }
        return imeiStr;
    }

    /**
     * A null context returns an empty string without touching the cache. Otherwise the first
     * non-empty UUID from EncryptUtil is stored in uuid and returned on every later call; an empty
     * result is not kept, so the next call asks again.
     */
    public static String getUuid(Context context) {
        if (context == null) {
            return "";
        }
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        Logger2.info("DeviceUtile","###########&&&&&&222222222uuid====================="+uuid);
        uuid = EncryptUtil.getInstance(context).getUuid(context);
        return uuid;
    }

    /**
     * Chooses the lookup by the active connection type: mobile scans network interfaces, Wi-Fi
     * converts WifiManager's int address, and Ethernet uses getLocalIpv4. Returns null when
     * nothing is connected, when the mobile scan finds no address, or for any other type.
     */
    public static String getIpAddress(Context context) throws Exception {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return null;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // The first non-loopback IPv4 address in enumeration order wins, so when several
            // interfaces are up, their order decides the result.
            Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
            while (enNetI.hasMoreElements()) {
                NetworkInterface netI = enNetI.nextElement();
                Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            return intToIp(ipAddress);
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return getLocalIpv4();
        }
        return null;
    }

    /**
     * Takes the lowest byte as the first octet, so 0x0501A8C0 becomes 192.168.1.5. Masking with
     * 0xFF after each shift keeps sign extension from the top byte out of the text.
     */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    private static String getLocalIpv4() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface netI = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            return "0.0.0.0";
        }
        return "0.0.0.0";
    }

    /**
     * Caches Build.MANUFACTURER URL-encoded as UTF-8, so a space comes back as a plus sign. An
     * empty build value leaves the field unchanged, and null can be returned.
     */
    public static String getManufacturer() {
        if (!TextUtils.isEmpty(manufacturer))
            return manufacturer;
        try {
            String manufactureName = android.os.Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufactureName))
                manufacturer = URLEncoder.encode(manufactureName, "utf-8");
        } catch (Exception e) {
        }
        return manufacturer;
    }

    /**
     * Only a non-empty result is cached. From Android 6.0 the wlan0 address is looked up only
     * while a network is connected; otherwise the current field, possibly null, is returned.
     * Earlier versions ask WifiManager.
     */
    public static String getMacAddress(Context context) {
        if (!TextUtils.isEmpty(macAddress))
            return macAddress;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (NetworkType.isConnectToNetwork(context)) {
                macAddress = getWlan0MacAddress();
            }
        } else {
            macAddress = getWifiMacAddress(context);
        }
        return macAddress;
    }

    /**
     * Returns an empty string when the context, the manager or the connection info is missing; the
     * MAC string itself may still be null.
     */
    private static String getWifiMacAddress(Context context) {
        if (context == null) return "";
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return "";
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (wifiInfo == null) return "";
        String mac = wifiInfo.getMacAddress();
        return mac;
    }

    /**
     * Formats the hardware address of each interface and keeps the one named wlan0, the last if
     * several match. Returns null when none matches, and an empty string when the interface list
     * cannot be read.
     */
    private static String getWlan0MacAddress() {
        String res = null;
        Enumeration<NetworkInterface> networkInterfaceEnumeration = null;
        try {
            networkInterfaceEnumeration = NetworkInterface
                    .getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        if (networkInterfaceEnumeration == null) return "";

        while (networkInterfaceEnumeration.hasMoreElements()) {
            NetworkInterface networkInterface = networkInterfaceEnumeration
                    .nextElement();
            if (networkInterface == null) continue;
            byte[] bytes = new byte[0];
            try {
                bytes = networkInterface.getHardwareAddress();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            if (bytes == null || bytes.length == 0) continue;

            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // %02X prints a byte as unsigned, so -1 becomes FF. Each pair gets a trailing
                // colon, trimmed after the loop: bytes 0x02 0x1A give 02:1A.
                sb.append(String.format("%02X:", b));
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            String mac = sb.toString();

            String name = networkInterface.getName();

            if ("wlan0".equals(name)) {
                res = mac;
            }
        }

        return res;
    }

    /**
     * Removes the colons, runs the MAC through EncodeUtils and Base64-encodes the bytes, caching
     * the result. An empty or null MAC is returned unchanged and not cached. getMacAddress runs
     * first even when the encoded value is already cached.
     */
    public static String getEncodedMacAddress(Context context) {
        String encodedMac = getMacAddress(context);
        if (TextUtils.isEmpty(encodedMac)) return encodedMac;
        if (!TextUtils.isEmpty(encodedMacAddress)) {
            return encodedMacAddress;
        }
        encodedMacAddress = BASE64Encoder.encode(EncodeUtils.encode(encodedMac.replace(":", "")));
        return encodedMacAddress;
    }

    /**
     * A package that is not installed makes PackageManager throw NameNotFoundException, which is
     * returned as false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return pInfo != null;
    }

    /**
     * The context is only null-checked; the value comes from the MainApplication singleton and is
     * loaded once.
     */
    public static String getChannel(Context context) {
        if (context == null)
            return "";
        if (channel == null) {
            channel = MainApplication.Companion.getInstance().getChannelId();
        }
        return channel;
    }

    /**
     * Maps the SIM operator code to a label by exact string match. An empty code or any exception
     * gives None, and an unrecognised code gives an empty string. The service lookup sits outside
     * the try, so a null context throws.
     */
    public static String getSimOperatorName(Context context) {
        TelephonyManager telephonyManager;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String str = null;
            String operator = telephonyManager.getSimOperator();
            if (TextUtils.isEmpty(operator)) {
                return "None";
            }
            if (operator.equals("46000") || operator.equals("46002")) {
                str = "Mobile";
            } else if (operator.equals("46001")) {
                str = "Unicom";
            } else if (operator.equals("46003")) {
                str = "Telecom";
            } else {
                str = "";
            }
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return "None";
        }
    }

    /**
     * No active network, a network that is not both available and connected, or any exception
     * gives UNCONNECTED. A missing ConnectivityManager or a type other than Wi-Fi or mobile gives
     * UNKNOWN.
     */
    public static String getNetworkType(Context context) {
        String strNetworkType = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null)
                return "NETWORK_TYPE_UNKNOWN";
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                strNetworkType = "NETWORK_TYPE_UNCONNECTED";
            } else {
                if (networkInfo.isAvailable() && networkInfo.isConnected()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        strNetworkType = "NETWORK_TYPE_WIFI";
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // Only LTE counts as 4G; any subtype not listed here falls through to
                        // UNKNOWN.
                        switch (networkInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                strNetworkType = "NETWORK_TYPE_2G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                strNetworkType = "NETWORK_TYPE_3G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                strNetworkType = "NETWORK_TYPE_4G";
                                break;
                            default:
                                strNetworkType = "NETWORK_TYPE_UNKNOWN";
                                break;
                        }
                    } else {
                        strNetworkType = "NETWORK_TYPE_UNKNOWN";
                    }
                } else {
                    strNetworkType = "NETWORK_TYPE_UNCONNECTED";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            strNetworkType = "NETWORK_TYPE_UNCONNECTED";
        }

        return strNetworkType;
    }

    public static boolean isTablet(Context ctx) {
        // Masks screenLayout down to its size bits, so large and xlarge layouts count as tablets
        // and small and normal ones do not.
        int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
