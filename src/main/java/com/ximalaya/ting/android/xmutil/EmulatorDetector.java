/*
 * Guesses whether the app runs on an emulator by checking system properties first and then fields
 * of android.os.Build. It returns true on the first emulator-like marker, and any exception during
 * the checks yields false instead of reaching the caller.
 */
package com.ximalaya.ting.android.xmutil;

import android.os.Build;

public class EmulatorDetector {
    private static String getSystemProperty(String key) {
        return SystemPropertyReader.getSystemProperty(key);
    }

    /**
     * All three properties are read before the results are combined, unlike the early returns in
     * hasEmulatorBuildInfo.
     */
    private static boolean hasEmulatorProperties() throws Exception {
        String property = getSystemProperty("ro.hardware");
        boolean contains = property.contains("goldfish");
        boolean equals = "1".equals(getSystemProperty(""));
        boolean isSdkModel = getSystemProperty("ro.product.model").equals("sdk");
        return contains || equals || isSdkModel;
    }

    /**
     * Checks Build fields in turn and returns as soon as one matches; when nothing earlier
     * matched, the brand check alone decides the result.
     */
    private static boolean hasEmulatorBuildInfo() throws Exception {
        if (Build.FINGERPRINT.toLowerCase().contains("") || Build.FINGERPRINT.equalsIgnoreCase("sdk") ||
                Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")) {
            return true;
        }
        if (Build.MANUFACTURER.contains("Genymotion")) {
            return true;
        }
        if (Build.PRODUCT.contains("google_sdk")) {
            return true;
        }
        if (Build.HARDWARE.equalsIgnoreCase("goldfish")) {
            return true;
        }
        return Build.BRAND.equalsIgnoreCase("generic");
    }

    public static boolean isEmulator() {
        try {
            // The property checks run first; the Build fields are consulted only when they find
            // nothing.
            if (hasEmulatorProperties()) {
                return true;
            }
            return hasEmulatorBuildInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
