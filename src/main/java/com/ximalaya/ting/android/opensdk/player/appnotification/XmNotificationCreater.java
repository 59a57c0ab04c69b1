/*
 * Keeps the apk's shipping channel in one static field that any code in the process can set or
 * read.
 */
package com.ximalaya.ting.android.opensdk.player.appnotification;

/** Builds the player's notification; holds the channel the apk was shipped through. */
public class XmNotificationCreater {
    public static String mApkChannel;
}
