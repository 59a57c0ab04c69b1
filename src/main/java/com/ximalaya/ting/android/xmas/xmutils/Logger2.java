/*
 * Logging helper whose info call forwards to an optional listener and writes to logcat only when
 * enabled is true and the priority passes the minimum level. Nothing reaches logcat until enabled
 * is set to true.
 */
package com.ximalaya.ting.android.xmas.xmutils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Logger2 {

    public static boolean enabled = false;
    public static LogListener listener;
    /**
     * 日志格式化
     */
    private final static SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * <li>2 = Log.VERBOSE</li>
     * <li>3 = Log.DEBUG</li>
     * <li>4 = Log.INFO</li>
     * <li>5 = Log.WARN</li>
     * <li>6 = Log.ERROR</li>
     * <li>7 = Log.ASSERT</li>
     */
    private static int level = 0;

    /**
     * 记录起始时间点
     */
    private static long startTime = System.currentTimeMillis();

    public static boolean debug = false;

    /**
     * 输出info级别的日志
     *
     * @param tag     日志 tag
     * @param content 日志内容
     */
    public static void info(String tag, String content) {

        // The listener runs first and regardless of the enabled and level checks, and it may
        // receive a null content.
        if (listener != null) {
            listener.onLog(Log.INFO, tag, content);
        }
        if (content != null && isLoggable(tag, Log.INFO)) {
            Log.i(tag, content);
        }
    }

    /**
     * With the level field at 0, every priority passes once enabled is true. With a level of 5,
     * info (priority 4) would be rejected because 4 is below 5.
     */
    public static boolean isLoggable(String tag, int level) {
        if (!enabled) {
            return false;
        }
        return level >= Logger2.level;
    }
}
