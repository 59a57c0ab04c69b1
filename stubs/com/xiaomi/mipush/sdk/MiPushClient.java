// Stand-in for the Xiaomi MiPush SDK (not served): no push service, so alias and topic calls keep their values locally.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    private static volatile String alias;
    private static final Set<String> topics = ConcurrentHashMap.newKeySet();

    public static void setAlias(Context context, String alias, String category) {
        MiPushClient.alias = alias;
    }

    public static void subscribe(Context context, String topic, String category) {
        topics.add(topic);
    }
}
