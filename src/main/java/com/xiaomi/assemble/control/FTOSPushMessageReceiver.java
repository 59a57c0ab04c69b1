/*
 * Receives the regId from the vivo push client's receiver, logs it and uploads it through
 * FTOSPushHelper unless it is null or empty, the same upload FTOSPushManager makes after a
 * successful bind.
 */
package com.xiaomi.assemble.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.xiaomi.mipush.sdk.FTOSPushHelper;

public class FTOSPushMessageReceiver extends OpenClientPushMessageReceiver {
    public static final String TAG = FTOSPushMessageReceiver.class.getSimpleName();

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Log.i(TAG, "vivo push onReceiveRegId regId = " + regId);
        if (!TextUtils.isEmpty(regId)) {
            FTOSPushHelper.uploadToken(context, regId);
        }
    }


}
