/*
 * Receives Xiaomi push callbacks, does its own bookkeeping, and forwards each event to a
 * PushMessageHandler it fetches anew from XmPushManager's listener. Click and arrival callbacks
 * parse the message content as JSON into XmPushModel to record statistics. Clicks then open the
 * model's url through the manager's PushUrlHandler unless the handler intercepts them.
 * Registration results set the alias and a topic subscription. A successful register command also
 * stores the reg id in shared preferences and binds it, together with any third-party brand and
 * token, on a background task.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.ximalaya.ting.android.xmpushservice.model.PushStat;
import com.ximalaya.ting.android.xmpushservice.model.XiaomiThirdSdkModel;
import com.ximalaya.ting.android.xmpushservice.model.XmPushModel;

import java.util.List;
import java.util.Random;

public class DelegatePushReceiver extends PushMessageReceiver {
    /**
     * Upper bound in seconds (600) for the random delay before the receive stat is sent.
     */
    private static int maxDelaySeconds = 10 * 60;
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        com.ximalaya.ting.android.xmutil.Logger2.info("DelegatePushReceiver","onReceivePassThroughMessage invoke: ");
        // If the provider or its handler is null, nothing is forwarded.
        PushReceiverProvider provider = XmPushManager.getInstance().getListener();
        if (provider != null) {
            PushMessageHandler handler = provider.newPushMessageReceiver();
            if (handler != null) {
                 handler.passThrough(context,message);
            }
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        com.ximalaya.ting.android.xmutil.Logger2.info("DelegatePushReceiver","onNotificationMessageClicked invoke: ");
        XmPushModel pushModel = null;
        // If parsing fails, pushModel stays null and the url step below is skipped, but the
        // interceptor still runs.
        if (message != null && message.getContent() != null) {
            try {
                pushModel = new Gson().fromJson(
                        message.getContent(), XmPushModel.class);
                PushStat pushStat = new PushStat(context.getApplicationContext(),pushModel.msgId,"xiaomi",pushModel.recSrc,pushModel.recTrack);
                pushStat.statClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        PushReceiverProvider provider = XmPushManager.getInstance().getListener();
        if (provider != null) {
            PushMessageHandler handler = provider.newPushMessageReceiver();
            if (handler != null) {
                // Returning true stops url handling; the click stat has already been recorded.
                if (handler.interceptClick(context,message)) {
                    return;
                }
            }
        }

        if (pushModel == null) {
            return;
        }

        PushUrlHandler urlHandler = XmPushManager.getInstance().getMessageHandler();
        if (urlHandler != null) {
            urlHandler.handleUrl(pushModel.url);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        com.ximalaya.ting.android.xmutil.Logger2.info("DelegatePushReceiver","onNotificationMessageArrived invoke: ");
        if (message != null && message.getContent() != null) {
            try {
                XmPushModel pushModel  = new Gson().fromJson(
                        message.getContent(), XmPushModel.class);
                final PushStat pushStat = new PushStat(context.getApplicationContext(),pushModel.msgId,"xiaomi",pushModel.recSrc,pushModel.recTrack);
                // nextInt(600) yields 0..599, so the delay is 1..600 s; a draw of 0 becomes 1 s,
                // or 1000 ms. The delay stays 0 when maxDelaySeconds is not positive.
                int  delay = 0;
                if(maxDelaySeconds > 0) {
                    delay = (new Random()).nextInt(maxDelaySeconds) + 1;
                }

                // The stat is saved now and sent only after the random delay.
                pushStat.save();
                PushStat.postDelay(new Runnable() {
                    @Override
                    public void run() {
                        pushStat.statReceive();
                    }
                }, delay * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        PushReceiverProvider provider = XmPushManager.getInstance().getListener();
        if (provider != null) {
            PushMessageHandler handler = provider.newPushMessageReceiver();
            if (handler != null) {
                // The handler is called even when parsing failed.
                handler.handleArrived(context,message);
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        com.ximalaya.ting.android.xmutil.Logger2.info("DelegatePushReceiver","onCommandResult invoke: ");
        PushReceiverProvider provider = XmPushManager.getInstance().getListener();
        if (provider != null) {
            PushMessageHandler handler = provider.newPushMessageReceiver();
            if (handler != null) {
                handler.handleCommand(context,message);
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        com.ximalaya.ting.android.xmutil.Logger2.info("DelegatePushReceiver","onReceiveRegisterResult invoke: ");
        PushReceiverProvider provider = XmPushManager.getInstance().getListener();
        if (provider != null) {
            PushMessageHandler messageHandlerListener = provider.newPushMessageReceiver();
            if (messageHandlerListener != null) {
                // Returning true skips the alias, the subscription and reg-id storage.
                if (messageHandlerListener.interceptCommand(context, message)) {
                    return;
                }
            }
        }
        PushAccount initConfig = XmPushManager.getInstance().getInitConfig();
        // The alias and subscription are applied for every register result, not only successful
        // ones.
        MiPushClient.setAlias(context.getApplicationContext(), initConfig.alias, null);
        MiPushClient.subscribe(context, "喜马拉雅FM", null);

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The first argument is the reg id and the second is third-party SDK info as JSON; each is
        // null when absent.
        String cmdArg1 = (arguments != null && arguments.size() > 0 ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String regId = cmdArg1;

        // Only a register command with result code 0 stores and binds the reg id.
        if (MiPushClient.COMMAND_REGISTER.equals(command) && message.getResultCode() == 0L) {
            //xiaomi pushreg_id
            SharedPreferences prefs = context.getSharedPreferences("xm_push", Context.MODE_PRIVATE);
            prefs.edit().putString("register_id", regId).apply();
            com.ximalaya.ting.android.xmutil.Logger2.info("DelegatePushReceiver","小米 reg_id " + "XiaoMiPushReceiver " + "XIAOMI_PUSH_REG_ID:" + regId);
            com.ximalaya.ting.android.xmutil.Logger2.info("DelegatePushReceiver","xiao push third sdk info:" + cmdArg2);
            // bindApp runs off the main thread through the AsyncTask.
            new ThirdSdkRegisterTask(context).execute(new String[]{regId, cmdArg2});

        }
    }

    private static class ThirdSdkRegisterTask extends AsyncTask {
        private Context context;

        ThirdSdkRegisterTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return registerThirdSdk((String[]) params);
        }

        /**
         * Always returns null; brand and token stay null when the info is missing or its JSON
         * fails, and bindApp is still called with the reg id.
         */
        protected Integer registerThirdSdk(String... params) {
            String Xm_reg_id = null;
            String thirdPushInfo = null;
            String token = null;
            String brand = null;
            if (params != null) {
                Xm_reg_id = params.length > 0 && params[0] != null ? params[0] : null;
                thirdPushInfo = params.length > 1 && params[1] != null ? params[1] : null;
                if (thirdPushInfo != null) {
                    try {
                        XiaomiThirdSdkModel thirdSdkInfo = new Gson().fromJson(thirdPushInfo, XiaomiThirdSdkModel.class);
                        if (thirdSdkInfo != null) {
                            brand = thirdSdkInfo.brand;
                            token = thirdSdkInfo.token;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            XmPushManager.getInstance().bindApp(context,Xm_reg_id,brand,token);

            return null;
        }
    }
}
