/*
 * Chooses the notification style the player uses and answers the device questions behind that
 * choice. currStyle starts from getDefaultStyle, which runs once when the class is initialized.
 * That call uses manufacturer, brand, system properties, SDK level and the APK channel held in
 * XmNotificationCreater.mApkChannel. Later changeStyle calls overwrite it. The manufacturer checks
 * and the EMUI version string are cached in static fields after their first lookup.
 */
package com.ximalaya.ting.android.opensdk.player.appnotification;

import android.os.Build;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmutil.CompatibilityChecker;
import com.ximalaya.ting.android.xmutil.Logger2;
import com.ximalaya.ting.android.xmutil.SystemPropertyReader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 *  通知样式切换工具类
 */
public class NotificationStyleUtils {
    private static final String TAG = "NotificationStyleUtils";

    // 白色样式通知栏
    public static final int NOTIFICATION_STYLE_WHITE = 1;
    // 系统样式通知栏
    public static final int NOTIFICATION_STYLE_SYS = 2;
    // 自适应样式通知栏
    public static final int NOTIFICATION_STYLE_AUTO = 0;

    public static final String NOTIFICATION_STYLE = "notification_style";

    // oppo设备的渠道号
    private static final String APK_CHANNEL_FOR_OPPO = "and-d8";
    private static final String APK_CHANNEL_FOR_VIVO = "and-d12";

    private static final int NEW_VERSION_API_LEVEL = 27; //华为新系统的API level下限
    /**
     * Cached EMUI version string; while the property lookup yields null it stays null and is read
     * again on each getEmuiVersion call.
     */
    private static String emuiVersion;

    /**
     * Tri-state caches: null means the manufacturer has not been checked yet, and afterwards the
     * true or false result is kept for the life of the process.
     */
    private static Boolean isHuaweiDevice;
    private static Boolean isVivoDevice;

    /**
     * Evaluated once during class initialization, so the channel and device checks see whatever
     * values exist at that moment; changeStyle is the only writer in this class.
     */
    public static int currStyle = getDefaultStyle();

    /**
     * Accepts any int without validation; a value other than the three constants makes both
     * isSystemStyle and isWhiteStyle return false.
     */
    public static void changeStyle(int style) {
        if (currStyle == style) {
            return;
        }

        currStyle = style;
    }

    /**
     * 是否为系统样式
     * @return
     */
    public static boolean isSystemStyle() {
        return currStyle == NOTIFICATION_STYLE_SYS;
    }

    /**
     * 是否为白色样式
     * @return
     */
    public static boolean isWhiteStyle() {
        return currStyle == NOTIFICATION_STYLE_WHITE;
    }

    /**
     * 获取默认样式
     * @return
     */
    public static int getDefaultStyle() {
        // Never yields the white style. isDefaultWithSystemStyle groups as Huawei OR ((OPPO OR
        // MIUI) AND SDK >= LOLLIPOP) OR Vivo, because && binds tighter than ||, so the Lollipop
        // floor applies only to the OPPO and MIUI branches.
        return isDefaultWithSystemStyle()
                ? NOTIFICATION_STYLE_SYS
                : NOTIFICATION_STYLE_AUTO;
    }

    /**
     * 是否需要使用系统样式
     * @return
     */
    private static boolean isDefaultWithSystemStyle() {
        // 统一加上mediastyle
        return isNeedUseMediaStyleForHuawei()
                || (isNeedUseMediaStyleForOppo()
                        || isNeedUseMediaStyleForMiui()) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                || isNeedUseMediaStyleForVivo();
    }

    /**
     * 华为使用系统原生的mediastyle
     * @return
     */
    private static boolean isNeedUseMediaStyleForHuawei() {
        // Any one of EMUI 11.1 or later, an EMUI API level of at least 27, or Android 9 (P) or
        // later qualifies a Huawei device; isHuaweiNewSystem reads its property again on every
        // call.
        return isHuaweiDevice() && (isEmui111OrOver() || isHuaweiNewSystem() || android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
    }

    private static boolean isNeedUseMediaStyleForVivo() {
        // All three must hold: the vivo channel string, a vivo manufacturer and Android 9 or
        // later.
        return APK_CHANNEL_FOR_VIVO.equals(XmNotificationCreater.mApkChannel) && isVivoDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isVivoDevice() {
        if (isVivoDevice != null) {
            return isVivoDevice;
        }

        String privateName = android.os.Build.MANUFACTURER;
        // Matches any manufacturer containing "vivo" in any letter case; an empty or null
        // manufacturer gives false, and that false is cached just like a true.
        isVivoDevice = !TextUtils.isEmpty(privateName)
                && ("vivo".equalsIgnoreCase(privateName) || privateName.toLowerCase(Locale.CHINA).contains("vivo"));
        return isVivoDevice;
    }

    /**
     * oppo渠道且为oppo品牌时使用系统原生
     * @return
     */
    private static boolean isNeedUseMediaStyleForOppo() {
        // Unlike the vivo and Huawei checks, the OPPO brand check is not cached and reads
        // Build.BRAND rather than Build.MANUFACTURER.
        return APK_CHANNEL_FOR_OPPO.equals(XmNotificationCreater.mApkChannel)
                && isOppoBrand();
    }

    private static boolean isOppoBrand() {
        String privateName = android.os.Build.BRAND;
        return !TextUtils.isEmpty(privateName) && privateName.toLowerCase().contains("oppo");
    }

    /**
     * MIUI是否使用系统原生样式
     * @return
     */
    private static boolean isNeedUseMediaStyleForMiui() {
        int miuiVersion = 0;
        // "7" is the fallback handed to the reader and sits below the threshold of 8, so in that
        // case the result rests on CompatibilityChecker alone; an unparsable value leaves
        // miuiVersion at 0.
        String miuiVersionStr = SystemPropertyReader.getSystemProperty("ro.miui.ui.version.code", "7");
        try {
            miuiVersion = Integer.parseInt(miuiVersionStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // No Xiaomi brand check is made here, so this is true on any device where
        // CompatibilityChecker.isCompatible() returns true or where the property parses to 8 or
        // more.
        return CompatibilityChecker.isCompatible() || miuiVersion >= 8;
    }

    public static boolean isHuaweiDevice() {
        if (isHuaweiDevice != null) {
            return isHuaweiDevice;
        }

        String privateName = android.os.Build.MANUFACTURER;
        // Same matching as isVivoDevice but for "huawei", and the result is cached the same way.
        isHuaweiDevice = !TextUtils.isEmpty(privateName)
                && ("huawei".equalsIgnoreCase(privateName) || privateName.toLowerCase(Locale.CHINA).contains("huawei"));
        return isHuaweiDevice;
    }

    /**
     * 华为手机系统版本名称
     */
    public static String getEmuiVersion() {
        if (emuiVersion != null) {
            return emuiVersion;
        }

        emuiVersion = SystemPropertyReader.getSystemProperty("ro.build.version.emui");
        return emuiVersion;
    }

    /**
     * EMUI版本是否在11.1及以后
     * @return
     */
    public static Boolean isEmui111OrOver() {
        String emuiVersion = getEmuiVersion();
        if (emuiVersion == null || "".equals(emuiVersion)) {
            return false;
        }

        // Only the second "_"-separated piece is read. For "abc_11.1.0", strArrays[1] is "11.1.0"
        // and versions is ["11","1","0"]; major 11 with minor 1 > 0 gives true. "abc_11.0.1" gives
        // false and "abc_12" gives true.
        String[] strArrays = emuiVersion.split("_");
        if (strArrays == null || strArrays.length < 2) {
            Logger2.info(TAG, "strArrays.length : " + strArrays.length);
            return false;
        }

        String[] versions = strArrays[1].split("\\.");
        if (versions != null && versions.length >= 1) {
            try {
                if (Integer.parseInt(versions[0]) > 11) {
                    return true;
                } else if (Integer.parseInt(versions[0]) == 11
                        && versions.length >= 2
                        && Integer.parseInt(versions[1]) > 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (NumberFormatException e) {
                Logger2.info(TAG, "NumberFormatException");
                return false;
            }
        } else {
            Logger2.info(TAG, "versions.length : " + versions.length);
            return false;
        }
    }

    /**
     * 华为系统API level是否达到新版本
     * @return
     */
    public static Boolean isHuaweiNewSystem() {
        int currentApiLevel = 0;
        //systemproperties属性主要用来获取系统属性
        try {
            //通过SystemProperties  get方法 获取系统属性
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            // SystemProperties is not public SDK API, so get(String) is reached by reflection;
            // because the method is static, the receiver passed to invoke is ignored.
            Method method = clazz.getDeclaredMethod("get", String.class);
            String hw_api_level = (String) method.invoke(clazz, "ro.build.hw_emui_api_level");
            // A null or non-numeric property makes parseInt throw, which lands in the generic
            // catch and returns false.
            currentApiLevel = Integer.parseInt(hw_api_level);
        } catch (ClassNotFoundException e) {
            Logger2.info(TAG, "ClassNotFoundException");
            return false;
        } catch (NoSuchMethodException e) {
            Logger2.error(TAG, "NoSuchMethodException");
            return false;
        } catch (IllegalAccessException e) {
            Logger2.info(TAG, "NoSuchFieldException");
            return false;
        } catch (InvocationTargetException e) {
            Logger2.error(TAG, "InvocationTargetException");
            return false;
        } catch (Exception e) {
            Logger2.error(TAG, "Exception");
            return false;
        }
        Logger2.info(TAG, "currentApiLevel = " + currentApiLevel);
        // Compared with NEW_VERSION_API_LEVEL (27): a reported level of 27 or 28 returns true, and
        // 26 returns false.
        if (currentApiLevel >= NEW_VERSION_API_LEVEL) {
            return true;
        } else {
            return false;
        }
    }
}
