package com.xiaomi.assemble.control;

/**
 * Settings of the Huawei push manager.
 */
public class HmsPushConfig {
    /** The app's HMS app id; empty means Huawei push is not configured. */
    public static String HMS_APP_ID = "";
}
