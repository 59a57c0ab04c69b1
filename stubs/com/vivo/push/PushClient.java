// Stand-in for the vivo push SDK (not served): reports the push service as unsupported, so nothing is registered.
package com.vivo.push;

import android.content.Context;

public class PushClient {
    /** The SDK's answer when the system has no vivo push service. */
    private static final int STATE_NOT_SUPPORTED = 101;

    private static volatile PushClient instance;

    public static PushClient getInstance(Context context) {
        if (instance == null) {
            synchronized (PushClient.class) {
                if (instance == null) {
                    instance = new PushClient();
                }
            }
        }
        return instance;
    }

    public void initialize() {
    }

    public boolean isSupport() {
        return false;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_NOT_SUPPORTED);
        }
    }

    public void turnOffPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_NOT_SUPPORTED);
        }
    }

    public String getRegId() {
        return null;
    }
}
