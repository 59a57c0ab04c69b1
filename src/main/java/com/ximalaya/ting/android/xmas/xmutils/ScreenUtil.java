/*
 * Returns the display density and the full screen size in pixels from the application, caching
 * each in a static field once a positive value is read. Size reads go through initScreenSize,
 * which prefers the display's real size and falls back to DisplayMetrics per dimension.
 */
package com.ximalaya.ting.android.xmas.xmutils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.WindowManager;

import com.ximalaya.ting.android.xmas.xmutils.app.AppHelper;

public class ScreenUtil {
    private static int screenWidth;
    private static int screenHeight;
    private static float density;

    public static float getDensity() {
        // A non-positive value means the density has not been read yet. Once set, it is never
        // refreshed.
        if (density <= 0) {
            density = AppHelper.getApplication().getResources().getDisplayMetrics().density;
        }
        return density;
    }

    public static float dpToPx(float dp) {
        getDensity();
        // applyDimension multiplies dp by the current DisplayMetrics density; for example, 10dp at
        // density 3.0 gives 30.0px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, AppHelper.getApplication().getResources().getDisplayMetrics());
    }

    public static int getScreenHeight() {
        // The size is cached once positive, so later rotation or resizing is not reflected. If the
        // application is null, this returns 0.
        if (screenHeight > 0) {
            return screenHeight;
        }
        initScreenSize(AppHelper.getApplication());
        return screenHeight;
    }

    public static int getScreenWidth() {
        if (screenWidth > 0) {
            return screenWidth;
        }
        initScreenSize(AppHelper.getApplication());
        return screenWidth;
    }

    private static void initScreenSize(Context context) {
        if (context == null) {
            return;
        }

        if (screenWidth > 0 && screenHeight > 0) {
            return;
        }

        WindowManager windowManager = SystemServiceManager.getWindowManager(context);
        int realWidth = 0;
        int realHeight = 0;
        if (windowManager != null) {
            Point point = new Point();
            try {
                // getRealSize includes system decoration areas such as the navigation bar. Below
                // API 17 only getSize is available, and it excludes those areas.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    windowManager.getDefaultDisplay().getRealSize(point);
                } else {
                    windowManager.getDefaultDisplay().getSize(point);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the call threw, point stays at 0,0, and the DisplayMetrics fallbacks below fill
            // in each dimension.
            realWidth = point.x;
            realHeight = point.y;
        }

        if (realHeight <= 0) {
            realHeight = context.getResources().getDisplayMetrics().heightPixels;
        }

        if (realWidth <= 0) {
            realWidth = context.getResources().getDisplayMetrics().widthPixels;
        }

        screenWidth = realWidth;
        screenHeight = realHeight;
    }
}
