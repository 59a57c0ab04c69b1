/*
 * Decides once whether the device counts as compatible by reading two system properties, then
 * keeps the verdict in a static code so later calls skip the reads.
 */
package com.ximalaya.ting.android.xmutil;

//兼容性检测
public class CompatibilityChecker {

    /**
     * 0 未检测
     * 1 不兼容
     * 2 兼容
     */
    private static int cachedResult;

    public static boolean isCompatible() {
        // Any nonzero cached code answers at once, without reading the properties again.
        if (cachedResult != 0) {
            return cachedResult == 2;
        }
        try {
            if ("".equals(SystemPropertyReader.getSystemProperty("", ""))) {
                cachedResult = 2;
                return true;
            }
            if ("".equals(SystemPropertyReader.getSystemProperty("", ""))) {
                cachedResult = 2;
                return true;
            }
            cachedResult = 1;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed read is cached as incompatible as well, so it is not retried on later
            // calls.
            cachedResult = 1;
        }
        return cachedResult == 2;
    }
}
