/*
 * Each method reads the display metrics of the given context, or the system's metrics when context
 * is null.
 */
package com.ximalaya.ting.android.tool.risk;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion for the verification dialog.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dip * metrics(context).density + 0.5f);
    }

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics()
                : android.content.res.Resources.getSystem().getDisplayMetrics();
    }
}
