// Stand-in for the Reyun tracking SDK: init keeps the app key and channel; nothing is sent.
package com.reyun.tracking.sdk;

import android.content.Context;

public class Tracking {

    private static String appKey;
    private static String channel;

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        Tracking.appKey = appKey;
        Tracking.channel = channelId;
    }
}
