/*
 * Estimates the physical screen diagonal from display metrics and treats anything over 7 inches as
 * large, caching the first non-zero measurement in a static field.
 */
package com.ximalaya.ting.android.detect;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 获取屏幕尺寸
 */
public class ScreenUtil {
    private static double cachedScreenInches = 0;

    public static boolean isLargeScreen(Context context) {
        if (context == null) {
            return false;
        }
        // 0 means not yet measured, so a zero result is measured again on the next call.
        if (cachedScreenInches == 0) {
            cachedScreenInches = getScreenInches(context);
        }

        return cachedScreenInches != 0 && cachedScreenInches > 7;
    }

    /**
     * 获取屏幕尺寸，但不包括虚拟功能高度
     *
     * @return 大小尺寸(英寸)
     */
    public static double getScreenInches(Context context) {
        if (context == null) {
            return 1;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // Pixels divided by dots per inch give inches per side; e.g. 1080x1920 at 480 dpi gives
        // 2.25 and 4, so sqrt(5.06 + 16) is about 4.59 inches, not large.
        double x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
        double y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
        return Math.sqrt(x + y);
    }
}
