/*
 * Receives the events the receiver forwards; true from interceptClick or interceptCommand stops
 * the receiver's own url handling or registration steps, while the other return values are
 * ignored.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

public interface PushMessageHandler {
    boolean interceptClick(Context context, MiPushMessage message);
    boolean passThrough(Context context, MiPushMessage message);
    boolean handleCommand(Context context, MiPushCommandMessage message);
    boolean handleArrived(Context context, MiPushMessage message);
    boolean interceptCommand(Context context, MiPushCommandMessage message);
}
