/*
 * Process-wide mutable static settings for the tracking SDK: version, platform, and debug,
 * verbose, enabled and report flags.
 */
package com.reyun.tracking.constants;

public class TrackingConfig {
	public static String sdkVersion = "1.7.4";
	public static boolean debugMode = false;
	public static boolean verbose = false;
	public static boolean enabled = true;
	public static String platform = "Android";
	public static boolean reportEnabled = true;
}
