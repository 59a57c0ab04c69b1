/*
 * Supplies device and app facts such as ids, channel, carrier, network, screen size, OS version
 * and device type through DeviceInfo. Most values are read on first request and cached in fields
 * for the life of the object. Some use double-checked locking on this object, others cache without
 * a lock, and a few are read fresh on each call. The device id and oaid also depend on whether
 * MainApplication reports policy agreement at the moment of their first request.
 */
package com.ximalaya.huibenguan.android.web.env.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.talreto.common.android.lib.util.UtilLog;
import com.ximalaya.huibenguan.android.MainApplication;
import com.ximalaya.huibenguan.android.tool.DeviceUtils;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.xmutil.NetworkType;
import com.ximalaya.ting.android.xmutil.SystemPropertyReader;
import com.ximalaya.ting.kid.data.web.config.DeviceInfo;

public class TingClientInfo implements DeviceInfo {

    /**
     * The cache fields start null; each is filled by its own getter on first use and then reused.
     */
    private String channel;
    private String deviceId;
    private String encryptedDeviceId;
    private String carrierName;
    private String oaid;
    private String osVersion;
    private String networkType;
    private String deviceType;

    private Context context;
    /**
     * Fetched by whichever screen getter runs first and then shared by both.
     */
    private DisplayMetrics displayMetrics;

    public TingClientInfo(Context context) {
        this.context = context;
    }

    @Override
    public String getUuid() {
        // Read from DeviceUtils on every call; nothing is cached here.
        return DeviceUtils.getUuid(context);
    }

    @Override
    public String getVersion() {
        return "1.5.4";
    }

    @Override
    public String getChannel() {
        // Double-checked: the outer test skips the lock once set, and the inner test stops two
        // threads that both saw null from fetching twice. If getChannelId returns null, later
        // calls look it up again.
        if (channel == null) {
            synchronized (this) {
                if (channel == null) {
                    channel = MainApplication.Companion.getInstance().getChannelId();
                }
            }
        }
        return channel;
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public String getDeviceId() {
        // Cached once non-null, so the branch taken on the first call fixes the value for this
        // object: the literal text "null" before policy agreement, otherwise the encoded MAC
        // address, or "" when that is empty.
        if (deviceId == null) {
            if (MainApplication.Companion.getInstance().isAgreePolicy()) {
                deviceId = DeviceUtils.getEncodedMacAddress(context);
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = "";
                }
            } else {
                deviceId = "null";
            }
        }
        return deviceId;
    }

    @Override
    public String getEncryptedDeviceId() {
        if (encryptedDeviceId == null) {
            // Kept after the first non-null result; the debug log below runs on every call,
            // whether cached or not.
            encryptedDeviceId = EncryptUtil.getInstance(context).getDeviceId(context);
        }
        UtilLog.INSTANCE.d("TingClientInfo", "-----getXD " + encryptedDeviceId);
        return encryptedDeviceId;
    }

    @Override
    public String getCarrierName() {
        try {
            return resolveCarrierName();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getNetworkType() {
        // Fetched again while empty; once non-empty it stays, even if the connection type changes
        // later.
        if (TextUtils.isEmpty(networkType)) {
            networkType = NetworkType.getNetworkType(context).getName();
        }
        return networkType;
    }

    @Override
    public String getManufacturer() {
        return DeviceUtils.getManufacturer();
    }

    @Override
    public String getOaid() {
        // Only a call that sees null enters the lock. Inside, the field gets the DeviceUtils
        // result when the policy is agreed and "" otherwise, so a first call made before agreement
        // fixes it at "" for this object.
        if (oaid == null) {
            synchronized (this) {
                if (TextUtils.isEmpty(oaid) && MainApplication.Companion.getInstance().isAgreePolicy()) {
                    oaid = DeviceUtils.getImei(context);
                } else {
                    oaid = "";
                }
            }
        }
        return oaid;
    }

    @Override
    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public int getScreenWidth() {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return displayMetrics.widthPixels;
    }

    @Override
    public int getScreenHeight() {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return displayMetrics.heightPixels;
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public String getOsVersion() {
        // A failure in either read is swallowed, and the finally block turns a null or empty
        // result into "unknown", so this getter never returns null or empty.
        if (osVersion == null) {
            synchronized (this) {
                if (osVersion == null) {
                    try {
                        // Devices reporting that manufacturer read their version from a system
                        // property; all others use the platform release string.
                        if ("DuoQin".equals(Build.MANUFACTURER)) {
                            osVersion = SystemPropertyReader.getSystemProperty("ro.duoqin.build.version", "unknown");
                        } else {
                            osVersion = Build.VERSION.RELEASE;
                        }
                    } catch (Throwable ignored) {
                    } finally {
                        if (TextUtils.isEmpty(osVersion)) {
                            osVersion = "unknown";
                        }
                    }
                }
            }
        }
        return osVersion;
    }

    private String resolveCarrierName() {
        // Cached once resolved; any SIM operator code other than the three listed, including an
        // empty one, gets the last label.
        if (TextUtils.isEmpty(carrierName)) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = manager.getSimOperator();
            if ("46001".equals(operator)) {
                carrierName = "中国联通";
            } else if ("46002".equals(operator)) {
                carrierName = "中国移动";
            } else if ("46003".equals(operator)) {
                carrierName = "中国电信";
            } else {
                carrierName = "未知";
            }
        }
        return carrierName;
    }

    @Override
    public String getDeviceModel() {
        return Build.BRAND + Build.MODEL;
    }

    @Override
    public String getDeviceType() {
        // Double-checked like getChannel; the layout is read once, so the result holds for this
        // object even if the configuration changes later.
        if (deviceType == null) {
            synchronized (this) {
                if (deviceType == null) {
                    if (isPadLayout(context)) {
                        deviceType = "pad";
                    } else {
                        deviceType = "mobile";
                    }
                }
            }
        }
        return deviceType;
    }

    private boolean isPadLayout(Context context) {
        // Masks out the size bits of screenLayout and counts large or bigger as a pad; a
        // normal-size phone gives NORMAL, which is below LARGE, so the result is "mobile".
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public String getIp() {
        return DeviceUtils.getCachedIp(context);
    }
}
