// Stand-in for the TalkingData analytics SDK: init keeps the app id and channel; nothing is sent.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {

    private static String appId;
    private static String channel;

    public static void init(Context context, String appId, String channel) {
        TCAgent.appId = appId;
        TCAgent.channel = channel;
    }
}
