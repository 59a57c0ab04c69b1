package com.ximalaya.ting.android.opensdk.player.manager;

/** Switches the main process hands to the player process. */
public class CrossProcessTransferValueManager {
    /** Whether a failed play is retried on another url; on unless the main process turns it off. */
    public static boolean playErrRetry = true;
}
