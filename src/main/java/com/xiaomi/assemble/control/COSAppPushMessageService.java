/*
 * Receives the three heytap message kinds through the AppPushService base class, runs the base
 * handling first, then sends each message to COSPushMessageService.processRecvMessage, so both
 * service classes share one dispatch path.
 */
package com.xiaomi.assemble.control;

import android.content.Context;

import com.heytap.mcssdk.AppPushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

public class COSAppPushMessageService extends AppPushService {
    /**
     * Passed to the shared handler so debug log lines show which of the two services got the
     * message.
     */
    private static final String TAG = "ASSEMBLE_PUSH-capms";

    @Override
    public void processMessage(Context context, AppMessage message) {
        super.processMessage(context, message);
        COSPushMessageService.processRecvMessage(context, TAG, message);
    }

    @Override
    public void processMessage(Context context, SptDataMessage message) {
        super.processMessage(context, message);
        COSPushMessageService.processRecvMessage(context, TAG, message);
    }


    @Override
    public void processMessage(Context context, CommandMessage message) {
        super.processMessage(context, message);
        COSPushMessageService.processRecvMessage(context, TAG, message);
    }
}
