// Stand-in for the Xiaomi MiPush SDK (not served): OPPO (COS) pass-through messages go nowhere without the push service.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class COSPushHelper {
    public static void onPassThoughMessageCome(Context context, String content) {
        Log.i("COSPushHelper", "pass-through message: " + content);
    }
}
