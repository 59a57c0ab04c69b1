/*
 * Holds static, mutable settings read globally; file logging also needs logDirectory set.
 */
package com.ximalaya.prerequest;

/**
 * Logging settings of the pre-request module.
 */
public class PreRequestConfig {
    public static boolean enabled = false;
    /** Folder of PreRequestLog.txt; empty means no file log. */
    public static String logDirectory;
}
