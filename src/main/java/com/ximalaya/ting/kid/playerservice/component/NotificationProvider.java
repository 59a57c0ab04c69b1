package com.ximalaya.ting.kid.playerservice.component;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.widget.RemoteViews;

import com.ximalaya.ting.kid.playerservice.internal.PlayerControl;
import com.ximalaya.ting.kid.playerservice.model.Media;

/**
 * Supplies everything for the playback notification: channel, icons, text, artwork, remote views,
 * flags and the receiver for its actions.
 */
public interface NotificationProvider {

    int getNotificationId();

    String getChannelId();

    String getChannelName();

    int getSmallIcon();

    String getTitle(Media data);

    String getSubtitle(Media data);

    /**
     * May block or fail; callers must handle the exception and any loading delay.
     */
    Bitmap loadArtwork(Media data) throws Exception;

    MediaMetadataCompat buildMetadata(Media data);

    /**
     * Custom the remote views here.
     *
     * @param mediaData media being played
     * @param player    player instance
     * @param remoteViews remote views
     */
    void updateNotification(
            Media mediaData,
            PlayerControl player,
            Bitmap artwork,
            RemoteViews remoteViews,
            boolean playAvailable,
            boolean canSeekToNextElement);

    int getRequestCode();

    /**
     * The address of the media's artwork, also the key it is cached under.
     */
    String getArtworkUrl(Media data);

    /**
     * How far fast-forward and rewind move, in the unit of seekTo.
     */
    int getSeekStep();

    int buildFlags(
            Media mediaData,
            PlayerControl player,
            boolean playAvailable,
            boolean stopAvailable);

    /**
     * Action names the receiver from createReceiver is expected to handle.
     */
    String[] getActionNames();

    BroadcastReceiver createReceiver(PlayerControl player);
}
