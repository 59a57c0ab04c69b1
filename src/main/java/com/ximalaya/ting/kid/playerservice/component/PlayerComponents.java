/*
 * Bundles the collaborators the player service is built from: notification provider, logger,
 * feature marker, application, playback engine, media source factory, link transformer and looper.
 * setPlayerCore hands the core control to the bundle.
 */
package com.ximalaya.ting.kid.playerservice.component;

import android.app.Application;
import android.os.Looper;

import com.ximalaya.ting.kid.playerservice.internal.PlayerControl;

public interface PlayerComponents {

    void setPlayerCore(PlayerControl core);

    NotificationProvider getNotificationProvider();

    Logger2 getLogger();

    void shutdown();

    Marker getFeatures();

    Application getApplication();

    PlaybackControl getPlaybackControl();

    MediaSourceFactory getMediaSourceFactory();

    Transformer getTransformer();


    Looper getLooper();

}
