package com.xiaomi.assemble.control;

import android.content.Context;

import com.heytap.mcssdk.AppPushService;
import com.heytap.mcssdk.d.a_2;
import com.heytap.mcssdk.d.b;
import com.heytap.mcssdk.d.e;

/**
 * Receives messages through the AppPushService base class and routes every variant to the shared
 * handler in COSPushMessageService, tagged with this class's own log tag.
 */
public class COSAppPushMessageService extends AppPushService {
    private static final String TAG = "ASSEMBLE_PUSH-capms";

    @Override
    public void processMessage(Context context, a_2 message) {
        super.processMessage(context, message);
        // The base class runs first, so the shared handler only adds work on top of its default
        // processing.
        COSPushMessageService.processRecvMessage(context, TAG, message);
    }

    @Override
    public void processMessage(Context context, e message) {
        super.processMessage(context, message);
        COSPushMessageService.processRecvMessage(context, TAG, message);
    }


    @Override
    public void processMessage(Context context, b message) {
        super.processMessage(context, message);
        COSPushMessageService.processRecvMessage(context, TAG, message);
    }
}
