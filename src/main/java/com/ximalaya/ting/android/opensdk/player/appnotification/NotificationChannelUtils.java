/*
 * Returns NotificationCompat builders for a general channel and a player-controls channel. On
 * Android 8.0 and later, each builder first ensures its channel exists. createNotificationChannel
 * searches the existing channels by name. It keeps a match whose id agrees, and deletes a match
 * with a different id before creating the new channel. Ids it creates are stored in a static set
 * so later calls skip the lookup. Below 8.0 no channel work happens, and the builders carry no
 * channel id. Channel errors are caught and printed, so a builder is still returned.
 */
package com.ximalaya.ting.android.opensdk.player.appnotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.ximalaya.ting.android.xmutil.SystemServiceUtils;

import java.util.HashSet;
import java.util.List;

public class NotificationChannelUtils {

    private static final String DEFAULT_CHANNEL_ID        = "default_channel";
    private static final String DEFAULT_CHANNEL_NAME      = "默认通知";
    private static final int    DEFAULT_CHANNEL_IMPORTANCE= NotificationManager.IMPORTANCE_LOW;
    /**
     * The suffix is part of the player channel id. Changing it produces a new id under the same
     * name, so the lookup by name finds the old channel and deletes it before the new one is made.
     */
    private static String       PLAYER_CHANEL_VERSION     = "#1";
    private static String       PLAYER_CHANNEL_ID         = "player" + PLAYER_CHANEL_VERSION;
    private static String       PLAYER_CHANNEL_NAME       = "播放器控制栏";
    private static int          PLAYER_CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_LOW;


    /**
     * Holds the channel ids this class has created in the current process. A channel found already
     * matching returns early without being added, so its lookup is repeated on each call.
     */
    private static HashSet<String> mChannelMap = new HashSet<>();

    /**
     ** 创建个人通知频道
     ** 异常会被捕获并打印
     **/
    public static void createPersonalNotificationChannel(Context context){
        try {
            // No version check is needed here because createNotificationChannel returns early
            // below 8.0.
            createNotificationChannel(context, DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME, DEFAULT_CHANNEL_IMPORTANCE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     ** API26-自动创建个人频道 返回NotificationCompat.Builder
     ** 通知构造器
     ** 内部实现：针对不同版本的Notification进行兼容处理
     **/
    public static NotificationCompat.Builder newNotificationBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                createNotificationChannel(context, DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME, DEFAULT_CHANNEL_IMPORTANCE);
            }catch (Exception e){
                e.printStackTrace();
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID);
            // The vibration pattern of {0}, the null sound and defaults of 0 keep the notification
            // silent. Public visibility shows its full content on the lock screen.
            builder.setVibrate(new long[]{0});
            builder.setSound(null);
            builder.setDefaults(0);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            return builder;
        } else {
            // The pre-8.0 constructor takes no channel id, and the silencing settings are not
            // applied on this path.
            return new NotificationCompat.Builder(context);
        }
    }

    /**
     ** API26-自动创建播放器频道 返回NotificationCompat.Builder
     ** 通知构造器
     ** 内部实现：针对不同版本的Notification进行兼容处理
     **/
    public static NotificationCompat.Builder newPlayerNotificationBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                createNotificationChannel(context, PLAYER_CHANNEL_ID, PLAYER_CHANNEL_NAME, PLAYER_CHANNEL_IMPORTANCE);
            }catch (Exception e){
                e.printStackTrace();
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PLAYER_CHANNEL_ID);
            builder.setVibrate(new long[]{0});
            builder.setSound(null);
            builder.setDefaults(0);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            return builder;
        } else {
            return new NotificationCompat.Builder(context);
        }
    }


    /**
     * 创建通道（适配8.0）
     * @param channelId         channelId
     * @param channelName       channelName
     * @param channelImportance 通道优先级
     */
    private static void createNotificationChannel(Context context, String channelId, String channelName, int channelImportance) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (context == null) {
            return;
        }
        // Checking the set first avoids calling into NotificationManager again after this process
        // has created the channel.
        if (mChannelMap.contains(channelId)) {
            // 已经创建
            return;
        }
        NotificationManager nm = SystemServiceUtils.getNotificationManager(context);

        if (nm == null) {
            return;
        }
        // 渠道非重复创建
        List<NotificationChannel> channelList = nm.getNotificationChannels();
        NotificationChannel repeatChannel = null;

        if (channelList != null && !channelList.isEmpty()) {
            // Channels are matched by name, not by id, so a channel left from an earlier id with
            // the same name can be found and replaced.
            for (NotificationChannel channel : channelList) {
                if (channel == null) {
                    return;
                }
                if (TextUtils.equals(channelName, channel.getName())) {
                    repeatChannel = channel;
                    break;
                }
            }
        }

        // 已经存在且一致
        if (repeatChannel != null && TextUtils.equals(repeatChannel.getId(), channelId)) {
            return;
        }
        // 已经存在但不一致
        if (repeatChannel != null && !TextUtils.equals(repeatChannel.getId(), channelId)) {
            // Worked example: if "player#1" exists and the requested id is "player#2" with the
            // same name, "player#1" is deleted and "player#2" is created below.
            nm.deleteNotificationChannel(repeatChannel.getId());
        }

        // 实例化在V8.0引入的通道管理对象
        NotificationChannel channel = new NotificationChannel(channelId, channelName, channelImportance);
        // Vibration and sound are also turned off on the channel, because the channel holds these
        // settings for notifications posted to it on 8.0 and later.
        channel.enableVibration(false); // 关闭震动
        channel.setVibrationPattern(new long[]{0});
        // 设置没有声音
        channel.setSound(null,null);
        // 在通道管理中创建该通道
        nm.createNotificationChannel(channel);

        // The id is recorded only after creation succeeds, so an early return above leaves it
        // eligible for another attempt.
        mChannelMap.add(channelId);
    }
}
