/*
 * Static, writable settings, so a change applies to every later check; for example, scale 4 counts
 * a 1080 by 1920 screenshot at 270 by 480, and threshold 0.95 calls a 1000-pixel line blank once
 * more than 950 pixels share one colour.
 */
package com.ximalaya.ting.android.pagemonitor;

import android.graphics.Bitmap;

/**
 * Switches and thresholds of the blank-page check, shared by every PageMonitor.
 */
public class MonitorConfig {
    /** Web pages (page type 1) are checked only while this is on. */
    public static boolean h5CheckEnabled = true;
    /** The screenshot is scaled down by this factor before its pixels are counted. */
    public static int sampleScale = 4;
    public static int checkMode = 1;
    /** Share of one colour above which a scanned line counts as blank. */
    public static float checkThreshold = 0.95F;
    public static boolean debug = false;
    /** Shown with the sampled bitmap and the timing log while debug is on. */
    public static Class<?> debugActivity;
    public static Bitmap debugBitmap;
}
