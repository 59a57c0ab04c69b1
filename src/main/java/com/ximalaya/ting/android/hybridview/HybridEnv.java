/*
 * Holds process-wide static settings for the hybrid layer: the Application set by init, the debug
 * flag, the user agent string and a host hook that reports the online environment. Other classes
 * read the Application from here to reach resources and the ya/ya.js asset. getResource and
 * getPackageName fall back to fixed values while init has not run. jsVersion parses the script's
 * version once and caches it.
 */
package com.ximalaya.ting.android.hybridview;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.component.utils.StreamUtils;
import com.ximalaya.ting.android.hybridview.log.HybridViewLogger;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HybridEnv {
    public interface HostApplicationDebugEnvStatus extends NoProguard{
        boolean isOnline();
    }
    /**
     * If it is in debug environment.
     */
    private static boolean debug = false;
    private static String jsVersion;
    private static String customUa = "ximalaya_android";
    private static boolean oldNetWorkOnlineStatus = true;
    private static HostApplicationDebugEnvStatus hostApplicationDebugEnvStatus;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        // In debug mode, this compares the host's online status with the last one seen. On a
        // change it records the new value and logs that cached zip data should be removed; it
        // deletes nothing itself.
        if(debug && oldNetWorkOnlineStatus != getHostApplicationDebugEnvStatus()) {
            oldNetWorkOnlineStatus = getHostApplicationDebugEnvStatus();
            Log.i("HybridEnv", "should remove cache data zip file");
        }
        return debug;
    }

    public static void setHostApplicationDebugEnvStatus(HostApplicationDebugEnvStatus hostApplicationDebugEnvStatus) {
            HybridEnv.hostApplicationDebugEnvStatus = hostApplicationDebugEnvStatus;
    }

    public static boolean getHostApplicationDebugEnvStatus() {
        // With no status hook registered, the environment is treated as online.
        if(hostApplicationDebugEnvStatus != null) {
            return hostApplicationDebugEnvStatus.isOnline();
        }
        return true;
    }

    public static String getUserAgent(){
        return customUa;
    }

    public static void setUserAgent(String ua){
        customUa = ua;
    }

    private static Application appContext;

    public static void init(Application context){
        appContext = context;
    }


    public static Application getAppContext() {
        return appContext;
    }

    public static int getResource(String name, String type) {
        Context context = getAppContext();
        if (context != null) {
            String packageName = context.getPackageName();
            // getIdentifier returns 0 when no such resource exists, whereas -1 here means init has
            // not run.
            return context.getResources().getIdentifier(name, type, packageName);
        }
        return -1;
    }

    public static String getPackageName(){
        Application context = appContext;
        if(context == null){
            return "com.ximalaya.ting.android";
        }
        return context.getPackageName();
    }

    public static String jsVersion() {
        if (TextUtils.isEmpty(jsVersion)) {
            // The default is set before reading, so a failed read or a missing match leaves 1.0.0
            // cached and the asset is never read again.
            jsVersion = "1.0.0";
            InputStream is = null;
            try {
                is = getAppContext().getAssets().open("ya/ya.js");
                String yaInfo = StreamUtils.copyStreamToString(is);
                // This matches text such as version: '2.10.3' or version:"2.10.3". Stripping
                // everything except digits and dots then turns the match into 2.10.3.
                Pattern pattern = Pattern.compile("version:\\s?('|\")[0-9]+\\.[0-9]+\\.[0-9]+('|\")");
                Matcher matcher = pattern.matcher(yaInfo);
                if (matcher.find()) {
                    String version = matcher.group();
                    if (!TextUtils.isEmpty(version)) {
                        jsVersion = version.replaceAll("[^0-9.]", "");
                    }
                }
            } catch (Exception ex) {
                HybridViewLogger.e("jsVersion", ex.getMessage());
            } finally {
                StreamUtils.closeQuietly(is);
            }
        }
        return jsVersion;
    }
}
