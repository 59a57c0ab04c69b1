/*
 * Supplies device, app and network details through ClientInfo, mostly caching each value in a
 * field on first read. Channel, OS version, client type and environment use a double-checked lock
 * on this object. Screen metrics, device id, xd value, carrier and network type are cached without
 * locking. Several values come from DeviceTypeHelper, EncryptUtil and NetworkType, each queried
 * against the stored context.
 */
package com.ximalaya.qiqi.android.web.env.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.talreto.common.android.lib.util.UtilLog;
import com.ximalaya.qiqi.android.tool.DeviceTypeHelper;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.xmutil.NetworkType;
import com.ximalaya.ting.kid.baseutils.SystemPropertiesUtil;
import com.ximalaya.ting.kid.data.web.client.ClientInfo;

public class TingClientInfo implements ClientInfo {

    private Context context;

    private String clientType;

    private String channel;

    private String deviceId;

    private String xdValue;

    private String carrierName;

    private String networkType;

    private String environment;

    private String osVersion;

    private DisplayMetrics displayMetrics;


    public TingClientInfo(Context context) {
        this.context = context;
    }

    @Override
    public String getDeviceUuid() {
        return DeviceTypeHelper.getDeviceUuid();
    }

    @Override
    public String getChannel() {
        if (channel == null) {
            synchronized (this) {
                if (channel == null) {
                    channel = DeviceTypeHelper.getChannel(context);
                }
            }
        }
        return channel;
    }

    @Override
    public int getSdkInt() {
        return android.os.Build.VERSION.SDK_INT;
    }

    @Override
    public int getScreenWidth() {
        // The DisplayMetrics object is fetched once and shared by width and height; both values
        // are in pixels.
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
        return android.os.Build.MODEL;
    }

    @Override
    public String getOsVersion() {
        if (osVersion == null) {
            synchronized (this) {
                if (osVersion == null) {
                    try {
                        // For one manufacturer the version is read from a system property instead.
                        // On any Throwable or an empty result the cached value becomes "unknown",
                        // so this never returns null or empty.
                        if ("DuoQin".equals(Build.MANUFACTURER)) {
                            osVersion = SystemPropertiesUtil.get("ro.duoqin.build.version", "unknown");
                        } else {
                            osVersion = Build.VERSION.RELEASE;
                        }
                    } catch (Throwable e) {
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

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public String getBrandModel() {
        // Joined with no separator, so brand "Abc" and model "X1" give "AbcX1".
        return Build.BRAND + Build.MODEL;
    }

    @Override
    public String getClientType() {
        if (clientType == null) {
            synchronized (this) {
                if (clientType == null) {
                    clientType = isTablet(context) ? "pad" : "mobile";
                }
            }
        }
        return clientType;
    }

    private boolean isTablet(Context ctx) {
        // Compares the size bits of screenLayout: LARGE (3) or XLARGE (4) count as tablet, while
        // NORMAL (2), SMALL (1) or UNDEFINED (0) give mobile.
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public String getAndroidId() {
        return DeviceTypeHelper.getAndroidId(context);
    }

    @Override
    public String getMacAddress() {
        return DeviceTypeHelper.getMacAddress(context);
    }

    @Override
    public String getEnvironment() {
        if (environment == null) {
            synchronized (this) {
                if (environment == null) {
                    // Fixed to "dev"; no other environment is ever produced.
                    environment = "dev";
                }
            }
        }
        return environment;
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public String getDeviceId() {
        if (deviceId == null) {
            // A null or empty id is stored as "", which is non-null, so the helper is queried only
            // once per instance.
            deviceId = DeviceTypeHelper.getDeviceId(context);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "";
            }
        }
        return deviceId;
    }

    @Override
    public String getXdValue() {
        if (xdValue == null) {
            // Cached only when non-null, so a null result is fetched again on the next call; every
            // call logs the value.
            xdValue = EncryptUtil.getInstance(context).getXd(context);
        }
        UtilLog.INSTANCE.d("TingClientInfo", "-----getXD " + xdValue);
        return xdValue;
    }

    @Override
    public String getCarrierNameSafe() {
        try {
            // Any Exception from the lookup, such as a missing telephony service, becomes null.
            return getCarrierName();
        } catch (Exception e) {
            return null;
        }
    }

    private String getCarrierName() {
        // Three fixed operator codes map to names, and every other code, including an empty one,
        // maps to a fallback label. Since no branch leaves the field empty, the lookup runs once
        // per instance.
        if (TextUtils.isEmpty(carrierName)) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String IMSI = manager.getSimOperator();
            if ("46001".equals(IMSI)) {
                carrierName = "中国联通";
            } else if ("46002".equals(IMSI)) {
                carrierName = "中国移动";
            } else if ("46003".equals(IMSI)) {
                carrierName = "中国电信";
            } else {
                carrierName = "未知";
            }
        }
        return carrierName;
    }

    @Override
    public String getNetworkType() {
        // Re-queried while the cached name is null or empty; once it is non-empty it is never
        // refreshed, so later network changes are not reflected.
        if (TextUtils.isEmpty(networkType)) {
            networkType = NetworkType.getNetworkType(context).getName();
        }
        return networkType;
    }
}
