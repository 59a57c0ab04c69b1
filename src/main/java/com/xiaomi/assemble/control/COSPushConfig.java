package com.xiaomi.assemble.control;

/**
 * Settings of the OPPO (COS) push services.
 */
public class COSPushConfig {
    /** Logs every received message when set. */
    public static boolean DEBUG = false;
}
