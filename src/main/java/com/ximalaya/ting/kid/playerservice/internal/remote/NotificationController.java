/*
 * Keeps the player service's foreground notification in step with player state. The first update
 * after start or after a clear promotes the service to the foreground with the notification. Later
 * updates re-post it under the same id, and a clear removes both. Each update builds a small and a
 * big custom view whose layout and content come from the config, styled for a dark or light theme.
 * refresh rebuilds the last notification after the cached theme is dropped.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.PlayerService;
import com.ximalaya.ting.kid.playerservice.internal.event.PlayerManagerAdapter;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;

/**
 * Controller to update notification information.
 */
class NotificationController extends ArtworkLoader {

    /**
     * True once startForeground has been called. clearNotification resets it, so the next update
     * goes through startForeground again.
     */
    private boolean foreground = false;
    private NotificationManager notificationManager;
    private Media currentMedia;
    private Bitmap currentArtwork;

    public NotificationController(PlayerManagerAdapter playerContext) {
        super(playerContext);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Created in the constructor, so the channel exists before the first notification is
        // posted on Android O and later.
        createChannel();
    }

    @Override
    protected void updateForState(Media media, PlayerState state) {
        // Idle removes the notification and forgets the media, so refresh does nothing until a
        // non-idle state arrives.
        if (state.isIdle()) {
            currentMedia = null;
            currentArtwork = null;
            clearNotification();
        } else {
            currentMedia = media;
            // artwork is the base class's current bitmap, kept here so refresh can rebuild the
            // same content.
            currentArtwork = artwork;
            updateNotification(media, artwork);
        }
    }

    public void refresh() {
        if (currentMedia != null) {
            // Dropping the cached theme makes the rebuilt views pick dark or light colors from the
            // current theme.
            NotificationColors.clearCache();
            updateNotification(currentMedia, currentArtwork);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posts a notification with no media straight away, so the service is in the foreground
        // from the start.
        updateNotification(null, null);
    }

    @Override
    protected void onStop() {
        clearNotification();
        super.onStop();
    }

    public void clearNotification() {
        Logger2.info(tag, "clear notification...");
        foreground = false;
        // Passing true also removes the foreground notification, and the cancel removes one posted
        // through notify.
        PlayerService.getInstance().stopForeground(true);
        notificationManager.cancel(getConfig().getNotificationId());
    }

    private void updateNotification(Media media, Bitmap artwork) {
        Logger2.info(tag, "updating notification...");
        RemoteViews remoteViews = buildRemoteViews(media, artwork, false);
        RemoteViews remoteBigViews = buildRemoteViews(media, artwork, true);
        Notification notification = buildNotification(remoteViews, remoteBigViews);
        if (!foreground) {
            foreground = true;
            PlayerService.getInstance().startForeground(getConfig().getNotificationId(), notification);
        } else {
            notificationManager.notify(getConfig().getNotificationId(), notification);
        }
    }

    private RemoteViews buildRemoteViews(Media media, Bitmap artwork, boolean bigView) {
        RemoteViews remoteViews = createRemoteViews(media, bigView);
        boolean isDarkTheme = NotificationColors.isDarkTheme(context);
        getConfig().updateNotification(media, player, artwork, remoteViews, isDarkTheme, bigView);
        return remoteViews;
    }

    @Override
    protected void onArtworkFetched(Media media, Bitmap artwork) {
        super.onArtworkFetched(media, artwork);
        updateNotification(media, artwork);
    }

    private RemoteViews createRemoteViews(Media media, boolean bigView) {
        boolean isDarkTheme = NotificationColors.isDarkTheme(context);
        // The config picks the layout resource from the media, player, theme and size.
        // buildRemoteViews then has it fill in the views from the same inputs.
        int layoutId = getConfig().buildFlags(media, player, isDarkTheme, bigView);
        return new RemoteViews(context.getPackageName(), layoutId);
    }

    private Notification buildNotification(RemoteViews remoteViews, RemoteViews remoteBigViews) {
        NotificationCompat.Builder builder;
        // From Android O a channel id is required; earlier versions use the builder without a
        // channel.
        if (isOreoOrLater()) {
            builder = new NotificationCompat.Builder(this.context, getConfig().getChannelId());
        } else {
            builder = new NotificationCompat.Builder(this.context);
        }
        // Ongoing keeps the notification from being swiped away. Alert-once and a zero vibration
        // pattern keep frequent updates from alerting again.
        builder.setSmallIcon(getConfig().getSmallIcon()).
                setOngoing(true).
                setContent(remoteViews).
                setOnlyAlertOnce(true).
                setCustomBigContentView(remoteBigViews).
                setVibrate(new long[]{0});
        return builder.build();
    }

    private boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    private void createChannel() {
        if (!isOreoOrLater()) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(
                getConfig().getChannelId(),
                getConfig().getChannelName(),
                NotificationManager.IMPORTANCE_LOW);
        channel.enableVibration(false);
        channel.setVibrationPattern(new long[]{0});
        notificationManager.createNotificationChannel(channel);
    }
}
