/*
 * Decides whether the workaround for the blink thread stuck bug applies, based on the installed
 * system WebView package's version code, and keeps the answer in a static Boolean for later calls.
 */
package com.ximalaya.ting.android.hybridview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class WebViewPatch {
    private static final String TAG = "comp_webview_patch";
    /**
     * Null means not yet decided; a null context returns false without caching, so a later call
     * with a context still decides.
     */
    private static Boolean sFixBlinkThreadStuckBug;

    /**
     * 根据系统 WebView 版本判断是否需要修复 blink 线程卡死的问题，结果会被缓存
     */
    public static boolean shouldFixBlinkThreadStuckBug(Context context) {
        if( sFixBlinkThreadStuckBug != null){
            return sFixBlinkThreadStuckBug;
        }
        // Devices before Lollipop never need it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            sFixBlinkThreadStuckBug = false;
            return false;
        }
        if(context == null){
            return false;
        }
        try {
            PackageInfo webviewPkg = context.getPackageManager().getPackageInfo("com.google.android.webview", 0);
            Log.d(TAG, "Android System WebView version name: " + webviewPkg.versionName);
            Log.d(TAG, "Android System WebView version code: " + webviewPkg.versionCode);
            // Version codes at or below this threshold mean no workaround, and anything above
            // means it applies.
            if (webviewPkg.versionCode <= 246011700) {
                sFixBlinkThreadStuckBug = false;
                return false;
            } else {
                sFixBlinkThreadStuckBug = true;
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("webbug", "Android System WebView is not found");
            sFixBlinkThreadStuckBug = false;
            return false;
        } catch (Exception e) {
            // Any other exception or error while reading the package counts as needing the
            // workaround and is cached too.
            sFixBlinkThreadStuckBug = true;
            return true;
        } catch(Error e){
            sFixBlinkThreadStuckBug = true;
            return true;
        }
    }
}
