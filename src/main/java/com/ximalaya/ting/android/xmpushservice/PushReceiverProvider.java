/*
 * Supplies a handler; the receiver calls this anew on every push callback.
 */
package com.ximalaya.ting.android.xmpushservice;

public interface PushReceiverProvider {
    PushMessageHandler newPushMessageReceiver();
}
