/*
 * Keeps a static debug flag for the SDK and copies each change into JsSdkLogger.isDebug.
 */
package com.ximalaya.ting.android.hybridview;

public class JsSdkEnv {
    public static void setDebug(boolean b) {
        isDebug = b;
        JsSdkLogger.isDebug = b;
    }

    private static boolean isDebug;

    public static boolean isDebug() {
        return isDebug;
    }
}
