/*
 * Receives heytap push messages through the PushService base class, runs the base handling first,
 * then routes each one into processRecvMessage, which the app-push service class also calls. The
 * dispatcher logs the message when COSPushConfig.DEBUG is set and passes pass-through payloads on
 * to COSPushHelper.
 */
package com.xiaomi.assemble.control;

import android.content.Context;
import android.util.Log;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;
import com.xiaomi.mipush.sdk.COSPushHelper;

public class COSPushMessageService extends PushService {
    private static final String TAG = "ASSEMBLE_PUSH-cpms";

    @Override
    public void processMessage(Context context, AppMessage message) {
        super.processMessage(context, message);
        processRecvMessage(context, TAG, message);
    }

    @Override
    public void processMessage(Context context, SptDataMessage message) {
        super.processMessage(context, message);
        processRecvMessage(context, TAG, message);
    }

    @Override
    public void processMessage(Context context, CommandMessage message) {
        super.processMessage(context, message);
        processRecvMessage(context, TAG, message);
    }


    /**
     * Takes Object so the three overloads here and in the other service class can share one
     * method; the tag only labels the debug log line. A null message matches no instanceof branch,
     * so at most the log line is written.
     */
    static void processRecvMessage(Context context, String tag, Object message) {
        if (COSPushConfig.DEBUG)
            Log.i(tag, "recv message:" + message);
        if (message instanceof AppMessage) {

        } else if (message instanceof SptDataMessage) {
            // Only the SptDataMessage variant does anything here: its content is forwarded to
            // COSPushHelper. The AppMessage and CommandMessage branches are deliberately empty.
            COSPushHelper.onPassThoughMessageCome(context, ((SptDataMessage) message).getContent());
        } else if (message instanceof CommandMessage) {

        }
    }
}
