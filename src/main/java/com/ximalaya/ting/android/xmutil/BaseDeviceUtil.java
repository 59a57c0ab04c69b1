/*
 * Collects device and app identity values for the running Android app: identifiers, MAC address,
 * IMEI, channel, version, user agent and screen size. Most getters return a value cached in a
 * static field when it is non-empty. Otherwise they query Settings, TelephonyManager,
 * PackageManager, network interfaces or WindowManager, and fall back to empty strings, "undefined"
 * or random UUIDs on failure. The channel comes from setChannelInApk, or lazily from a
 * StringProvider registered with setChannelProvider. checkSignature compares digests of the
 * package name and signing certificate with expected strings and throws RuntimeException on a
 * mismatch.
 */
package com.ximalaya.ting.android.xmutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.ximalaya.ting.android.detect.PhoneGrade;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.UUID;

public class BaseDeviceUtil {

    private static final String WLAN0 = "wlan0";
    private static final String MAC_FORMAT = "%02X:";
    private static StringProvider mChannelProvider;
    private static String mChannelInApk;
    public static String mUserAgent = "";
    private static String mVersion = "";
    private static int mVersionCode = 0;

    private static String mSerialDeviceId;
    private static String mAndroidId;
    private static String deviceId;

    private static String mSerial;

    private static String mImei;
    private static String mCachedMacAddress;
    private static final String RESULT_UNDEFINED = "undefined";
    private static final int IMEI_LENGTH = 15;
    private static final String IMEI_UNKNOWN = "Unknown";

    /**
     * Nothing is cached here, so results can differ between calls when a random UUID is used. The
     * first choice is a name-based UUID from ANDROID_ID, skipped when it is empty or in the listed
     * fixed values. The second is the telephony device id, used only when READ_PHONE_STATE is
     * granted. The last is a random UUID. The same non-excluded ANDROID_ID always maps to the same
     * UUID.
     */
    public static synchronized String generateUUID(Context context) {
        UUID uuid = null;
        if (EmulatorDetector.isEmulator()) {
            return UUID.randomUUID().toString();
        }
        if (context != null) {
            try {
                String androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (!TextUtils.isEmpty(androidid) && !"9774d56d682e549c".equals(androidid) && !"a5f5faddde9e9f02".equals(androidid) && !"8e17f7422b35fbea".equals(androidid) && !"a5f5faddde9e9f02".equals(androidid) && !"780e2c5023c135b5".equals(androidid)) {
                    uuid = UUID.nameUUIDFromBytes(androidid.getBytes("UTF-8"));
                } else if (context.checkPermission("android.permission.READ_PHONE_STATE", android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager manager = SystemServiceUtils.getTelephonyManager(context);
                    String deviceid = manager.getDeviceId();
                    if (!TextUtils.isEmpty(deviceid)) uuid = UUID.nameUUIDFromBytes(deviceid.getBytes("UTF-8"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (uuid == null) uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * On Q and above the result is "" even if a cached address exists. On M to P the interfaces
     * are read only while Wi-Fi is connected; otherwise the current cache, possibly null, is
     * returned. An empty cached result is retried on the next call because the cache check uses
     * isEmpty.
     */
    public static String getLocalMacAddress(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        } else if (!TextUtils.isEmpty(mCachedMacAddress)) {
            return mCachedMacAddress;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (NetworkType.isWifiConnected(context)) {
                    mCachedMacAddress = getLocalMacAddressOnM();
                }
            } else {
                mCachedMacAddress = getLocalMacAddressOnLessM(context);
            }
            return mCachedMacAddress;
        }
    }

    /**
     * Same flow as the Context-only overload, except that on M to P the caller's flag z decides
     * whether the interfaces are read, instead of the Wi-Fi check.
     */
    public static String getLocalMacAddress(Context context, boolean z) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        } else if (!TextUtils.isEmpty(mCachedMacAddress)) {
            return mCachedMacAddress;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (z) {
                    mCachedMacAddress = getLocalMacAddressOnM();
                }
            } else {
                mCachedMacAddress = getLocalMacAddressOnLessM(context);
            }
            return mCachedMacAddress;
        }
    }

    /**
     * Returns "" when the context, WifiManager or connection info is missing; otherwise it returns
     * whatever getMacAddress reports.
     */
    private static String getLocalMacAddressOnLessM(Context context) {
        if (context == null) {
            return "";
        }
        WifiManager wifiManager = SystemServiceUtils.getWifiManager(context.getApplicationContext());
        if (wifiManager == null) {
            return "";
        }
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (wifiInfo == null) {
            return "";
        }
        return wifiInfo.getMacAddress();
    }

    /**
     * Formats each interface's hardware address as upper-case hex pairs joined by colons and keeps
     * only the interface named wlan0. For example, bytes 00 1A 2B 3C 4D 5E become
     * "00:1A:2B:3C:4D:5E". Returns null, not "", when no wlan0 interface is found.
     */
    private static String getLocalMacAddressOnM() {
        Enumeration<NetworkInterface> networkInterfaces = null;
        try {
            networkInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e1) {
            e1.printStackTrace();
        }
        if (networkInterfaces == null) {
            return "";
        }
        byte[] address = null;
        String macAddress = null;
        while (networkInterfaces.hasMoreElements()) {
            NetworkInterface networkInterface = networkInterfaces.nextElement();
            if (networkInterface == null) {
                continue;
            } else {
                try {
                    address = networkInterface.getHardwareAddress();
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                if (address == null || address.length == 0) {
                    continue;
                } else {
                    StringBuilder builder = new StringBuilder();
                    int length = address.length;
                    for (int i = 0; i < length; i++) {
                        builder.append(String.format(MAC_FORMAT, address[i]));
                    }
                    if (builder.length() > 0) {
                        // MAC_FORMAT appends a colon after every byte, so the trailing one is
                        // removed.
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    String temp = builder.toString();
                    if (TextUtils.equals(WLAN0, networkInterface.getName())) {
                        macAddress = temp;
                        break;
                    }
                }
            }
        }
        return macAddress;
    }

    /**
     * A value set by setChannelInApk wins. While the cached value is empty, the provider is asked
     * on every call. A null result becomes "default", which is non-empty, so the provider is never
     * asked again after that.
     */
    public static String getChannelInApk(Context context) {
        if (TextUtils.isEmpty(mChannelInApk) && mChannelProvider != null) {
            mChannelInApk = mChannelProvider.provide();
        }
        if (mChannelInApk == null) {
            mChannelInApk = "default";
        }
        return mChannelInApk;
    }

    /**
     * Passing null makes the next getChannelInApk consult the provider, or fall back to "default".
     */
    public static void setChannelInApk(String channelInApk) {
        mChannelInApk = channelInApk;
    }

    public static void setChannelProvider(StringProvider provider) {
        mChannelProvider = provider;
    }

    public static String getDeviceType() {
        return "" + PhoneGrade.getInstance().getGrade();
    }

    /**
     * 获取imei，失败时返回空字符串
     */
    public static String getIMEI(Context context) {
        try {
            return BaseDeviceUtil.getIMEIAndNotDefual(context, false);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * 获取imei，失败时返回空字符串
     */
    public static String getIMEI(TelephonyManager manager) {
        try {
            return BaseDeviceUtil.getIMEIAndNotDefual(manager, false);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * 获取imei
     */
    public static String getIMEIAndNotDefual(Context context, boolean update) throws Exception {
        if (context == null)
            return "";
        TelephonyManager manager = SystemServiceUtils.getTelephonyManager(context);
        return getIMEIAndNotDefual(manager, update);
    }

    /**
     * On Q and above this always returns "". The cached IMEI is reused unless it is null or
     * "undefined", or update is true. On O and above getImei is used, otherwise getDeviceId. Any
     * failure, including a null manager, is rethrown as a plain Exception without touching the
     * cache.
     */
    public static String getIMEIAndNotDefual(TelephonyManager manager, boolean update) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        if (mImei != null && !TextUtils.equals(RESULT_UNDEFINED, mImei) && !update) {
            return mImei;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mImei = manager.getImei();
            } else {
                mImei = manager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("未获取到imei");
        }
        return mImei;
    }

    /**
     * 本地记录的imei是否有效
     */
    public static boolean isValidImei(String tempImei) {
        if (TextUtils.isEmpty(tempImei)) {
            return false;
        }
        if (RESULT_UNDEFINED.equalsIgnoreCase(tempImei) || IMEI_UNKNOWN.equalsIgnoreCase(tempImei)) {
            return false;
        }

        // Only the length is checked, so any 15-character string that is not "undefined" or
        // "Unknown" (in any case) passes.
        return tempImei.length() == IMEI_LENGTH;
    }

    /**
     * Once set, "undefined" is non-empty and is cached, so a rejected id is never read again
     * during the process lifetime.
     */
    public static String getAndroidId(Context context) {
        if(!TextUtils.isEmpty(mAndroidId)){
            return mAndroidId;
        }
        if (context != null) {
            try {
                mAndroidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null id, the literal key name, or either listed fixed value is stored as "undefined".
        if (mAndroidId == null || mAndroidId.equalsIgnoreCase("android_id") || mAndroidId.equalsIgnoreCase("9774d56d682e549c") || mAndroidId.equalsIgnoreCase("a5f5faddde9e9f02")) {
            mAndroidId = "undefined";
        }
        return mAndroidId;
    }

    public static String getBuildSerialId() {
        if (!TextUtils.isEmpty(mSerial)) {
            return mSerial;
        }
        // Build.SERIAL is read only above GINGERBREAD; older levels cache "undefined".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            mSerial = Build.SERIAL;
        } else {
            mSerial = "undefined";
        }
        return mSerial;
    }

    /**
     * Each telephony or settings value is prefixed with "" so a null becomes "null" and still
     * hashes. The UUID takes the ANDROID_ID hash as its high 64 bits; the low 64 bits hold the
     * device-id hash in the top 32 bits, ORed with the SIM-serial hash. For example, hashes 1 and
     * 2 give low bits 0x0000000100000002.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        try {
            TelephonyManager tm = SystemServiceUtils.getTelephonyManager(context);
            String tmDevice = "" + tm.getDeviceId();
            String tmSerial = "" + tm.getSimSerialNumber();
            String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            UUID deviceUuid = new UUID((long) androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (long) tmSerial.hashCode());
            deviceId = deviceUuid.toString();
        } catch (Exception exception) {
            try {
                deviceId = getSerialDeviceId(context);
            } catch (Exception e) {
                throw new RuntimeException("FATAL!!!! - This device doesn't have a UNIQUE Serial Number", exception);
            }
        }
        return deviceId;
    }

    /**
     * From P on, Build.getSerial is used, and a failure leaves the field null. Between GINGERBREAD
     * and P, Build.SERIAL is used. A null or Build.UNKNOWN value falls back to ANDROID_ID, and
     * this throws if that is null, the literal key name, or the listed fixed value. context must
     * be non-null when the fallback runs.
     */
    public static String getSerialDeviceId(Context context) throws Exception {
        if (!TextUtils.isEmpty(mSerialDeviceId)) return mSerialDeviceId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                mSerialDeviceId = Build.getSerial();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            mSerialDeviceId = Build.SERIAL;
        }
        if (mSerialDeviceId == null || mSerialDeviceId.equalsIgnoreCase(Build.UNKNOWN)) {
            mSerialDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (mSerialDeviceId == null || mSerialDeviceId.equalsIgnoreCase("android_id") || mSerialDeviceId.equalsIgnoreCase("9774d56d682e549c")) {
                throw new Exception("FATAL!!!! - This device doesn't have a UNIQUE Serial Number");
            }
        }
        return mSerialDeviceId;
    }

    /**
     * For example, manufacturer "M", model "X1" and release "10" give "M X1 - 10".
     */
    public static String getPid() {
        return new StringBuilder(Build.MANUFACTURER).append(" ").append(Build.MODEL).append(" - ").append(Build.VERSION.RELEASE).toString();
    }

    /**
     * A null context returns the current value, "" until first loaded. A null versionName is
     * cached as null and re-queried on the next call, because isEmpty treats null as empty.
     */
    public static String getVersionName(Context context) {
        if (!TextUtils.isEmpty(mVersion)) {
            return mVersion;
        }
        if (context == null) {
            return mVersion;
        }
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                if (pi != null) {
                    mVersion = pi.versionName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mVersion = "";
        }
        return mVersion;
    }

    /**
     * 返回manifest 的versionCode
     */
    public static int getVersionCode(Context context) {
        // versionCode 为 0 表示尚未取到
        if (mVersionCode != 0) {
            return mVersionCode;
        }
        if (context == null) {
            return mVersionCode;
        }

        // Both failure branches store 0, so the next call tries the lookup again.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mVersionCode = 0;
        } catch (Exception e) {
            e.printStackTrace();
            mVersionCode = 0;
        }
        return mVersionCode;
    }

    public static String getSDkVersion() {
        // Build.VERSION.SDK is the API level as a string, giving for example "Android-28".
        return "Android-" + Build.VERSION.SDK;
    }

    public static String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Three entries are read as package digest, signature digest and debug flag. Longer arrays
     * must hold at least five entries, with indexes 3 and 4 as the package-check and
     * signature-check flags. Wrong element types fail with ClassCastException.
     */
    public static void checkSignature(Context mApp, Object[] values) {
        if (mApp == null || values == null || values.length < 3) {
            throw new RuntimeException("t" + HashUtils.digestString("attr num enough") + "t");
        }
        if (values.length > 3) {
            checkSignature(mApp, (String) values[0], (String) values[1], (Boolean) values[2], (Boolean) values[3], (Boolean) values[4]);
        } else {
            checkSignature(mApp, (String) values[0], (String) values[1], (Boolean) values[2]);
        }
    }

    /**
     * Runs both the package check and the signature check.
     */
    public static void checkSignature(Context context, String packageNameMD5, String signatureMD5, boolean isDebug) {
        checkSignature(context, packageNameMD5, signatureMD5, isDebug, true, true);
    }

    /**
     * The package check runs before the signature check, so a wrong package name throws before the
     * certificate is read. A null expected digest always counts as a mismatch, because
     * equals(null) is false.
     */
    public static void checkSignature(Context context, String packageNameMD5, String signatureMD5, boolean isDebug, boolean isCheckPackage, boolean isCheckSign) {
        if (isCheckPackage && (!HashUtils.digestString(context.getPackageName()).equals(packageNameMD5))) {
            throw new RuntimeException("t" + HashUtils.digestString("second package") + "t");
        }

        if (isCheckSign && (!getSingInfoMd5(context).equals(signatureMD5))) {
            throw new RuntimeException("t" + HashUtils.digestString("second sign") + "t");
        }
    }

    /**
     * Digests the first signing certificate obtained through GET_SIGNATURES. Any failure, such as
     * a missing package or no signatures, yields "".
     */
    public static String getSingInfoMd5(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            byte[] cert = packageInfo.signatures[0].toByteArray();
            String ret = HashUtils.digestBytes(cert);
            return ret;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The result is built once and cached in the public mUserAgent field. For example, version
     * "6.5.0", model "A B" and SDK 28 give "ting_6.5.0(A+B,Android28)". A null context returns the
     * cached value, initially "".
     */
    public static String getUserAgent(Context context) {
        if (context != null && TextUtils.isEmpty(mUserAgent)) {
            StringBuilder useragent = new StringBuilder();
            useragent.append("ting_").append(getVersionName(context)).append("(");
            try {
                // URL-encoding the model keeps spaces and punctuation out of the header value.
                useragent.append(URLEncoder.encode(Build.MODEL, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            useragent.append(",").append("Android" + Build.VERSION.SDK_INT);
            useragent.append(")");
            mUserAgent = useragent.toString();
        }
        return mUserAgent;
    }

    /**
     * Zero means not yet measured; both getters load lazily when their value is not positive.
     */
    private static int screenWidth;
    private static int screenHeight;

    public static int getScreenHeight(Context context) {
        if (screenHeight > 0) {
            return screenHeight;
        } else {
            loadScreenSize(context);
            return screenHeight;
        }
    }

    public static int getScreenWidth(Context context) {
        if (screenWidth > 0) {
            return screenWidth;
        } else {
            loadScreenSize(context);
            return screenWidth;
        }
    }

    /**
     * 如果改变过尺寸了，这里是取不出来新数据的
     */
    private static void loadScreenSize(Context context) {
        if (context == null) {
            return;
        }
        // Skips the load when both sizes are already known, so a stale size stays until
        // clearScreenSizeInfo runs.
        if (screenWidth > 0 && screenHeight > 0) {
            return;
        }
        Point point = null;
        WindowManager windowManager = SystemServiceUtils.getWindowManager(context);
        // 尝试取一遍
        if (windowManager != null) {
            point = new Point();
            try {
                // getRealSize, available from JELLY_BEAN_MR1, reports the full display without
                // subtracting system decorations; getSize is the older fallback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    windowManager.getDefaultDisplay().getRealSize(point);
                } else {
                    windowManager.getDefaultDisplay().getSize(point);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 分析取到的值
        int pointY = 0;
        int pointX = 0;
        if (point != null) {
            pointX = point.x;
            pointY = point.y;
        }

        // 再从android的配置里拿一下
        if (pointY <= 0) {
            pointY = context.getResources().getDisplayMetrics().heightPixels;
        }
        if (pointX <= 0) {
            pointX = context.getResources().getDisplayMetrics().widthPixels;
        }

        // 得到尺寸
        screenWidth = pointX;
        screenHeight = pointY;
    }

    /**
     * Resetting both sizes to 0 makes the next getter call measure the display again.
     */
    public static void clearScreenSizeInfo() {
        screenWidth = 0;
        screenHeight = 0;
    }
}
