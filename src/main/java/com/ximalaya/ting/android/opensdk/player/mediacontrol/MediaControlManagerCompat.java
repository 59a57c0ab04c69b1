/*
 * Connects the player service to an Android MediaSessionCompat, so lock screen, headset and system
 * media controllers show playback state and can drive playback. Calls from the player for start,
 * pause, stop, progress, prepared and switch become messages posted to a private HandlerThread.
 * There one handler creates, updates and releases the session, so most session writes happen in
 * queue order on that thread. The shared tempo, last-state, ad and radio fields are read each time
 * a PlaybackStateCompat is built, and they decide the position shown and whether seeking is
 * offered. initMediaControl has to come first, because only its STATE_INIT message creates the
 * session.
 */
package com.ximalaya.ting.android.opensdk.player.mediacontrol;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.appnotification.NotificationStyleUtils;
import com.ximalaya.ting.android.opensdk.player.receive.WireControlReceiver;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerConfig;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.opensdk.util.FileUtilBase;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.xmutil.Logger2;

/**
 * 媒体控制管理类
 */
public class MediaControlManagerCompat implements IMediaControl {

    public static final String TAG = "MediaControlManagerCompat";

    /**
     * Message codes for the handler below. Each public method posts one of them, so the values
     * only need to be distinct.
     */
    private static final int STATE_UPDATE_PROCESS = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_START_PLAY = 3;
    private static final int STATE_PAUSE_PLAY = 4;
    private static final int STATE_STOP_PLAY = 5;
    private static final int STATE_INIT = 6;
    private static final int STATE_SOUND_PREPARED = 7;
    private static final int STATE_SOUND_SWITCH = 8;

    /**
     * Created on the handler thread by STATE_INIT and null until then. STATE_RELEASE releases it
     * but keeps the reference, so later checks also test isActive.
     */
    private MediaSessionCompat mSession;
    private Context mContext;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private WireControlReceiver wireControlReceiver;
    /**
     * Playback speed attached to each state built after setTempo, so controllers can extrapolate
     * position at this rate.
     */
    private float mTempo = 1.0f;
    /**
     * Volatile because callers write it and the handler thread reads it. While true, positions are
     * reported as 0 and the seek action is withheld.
     */
    private volatile boolean mIsAdPlaying = false;
    /**
     * Sampled from the service when a sound is prepared. While true, the seek action is withheld.
     * Cleared on release.
     */
    private volatile boolean mIsRadioPlaying = false;
    /**
     * Last play/pause/stop status published. Progress ticks reuse it so that a position update
     * does not change the status. It starts as STATE_NONE.
     */
    private int mLastState = PlaybackStateCompat.STATE_NONE;

    /**
     * Resolves the activity class by name. If the class is absent, the exception is caught and
     * null is returned, and the session then gets no session activity. NEW_TASK is set because the
     * launch can come from outside an activity. Request code 0 with FLAG_UPDATE_CURRENT means
     * repeated calls refresh one shared PendingIntent.
     */
    private PendingIntent getPlayOutIntent() {
        try {
            Class cls = Class.forName("com.ximalaya.huibenguan.android.container.accompany.AccompanyTingActivity");
            Intent intent = new Intent(mContext, cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("notification_entry",
                    "com.ximalaya.ting.android.EXTRY_NOTIFICATION_TO_MAINACTIVITY");
            intent.setAction("com.ximalaya.ting.android.PULL_UP_AND_START");
            return PendingIntent.getActivity(
                    mContext, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only starts the worker thread and its handler. No session exists until the STATE_INIT
     * message is handled.
     */
    public MediaControlManagerCompat(Context context) {
        mContext = context;
        wireControlReceiver = new WireControlReceiver();

        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {

                if (msg == null) {
                    return;
                }
                try {
                    switch (msg.what) {
                        // Republishes the last status with the new position from arg1. If the
                        // session is missing or already released, the update is skipped.
                        case STATE_UPDATE_PROCESS: {
                            Logger2.debugMessage(TAG, "mSession.setPlaybackState________STATE_UPDATE_PROCESS");
                            if (isMediaSessionInValid()) return;
                            PlaybackStateCompat.Builder playerState = new PlaybackStateCompat.Builder()
                                    .setActions(getMediaSessionActions())
                                    .setState(mLastState, mIsAdPlaying ? 0L : msg.arg1, mTempo);
                            PlaybackStateCompat state = playerState.build();
                            mSession.setPlaybackState(state);
                        }
                        break;
                        case STATE_RELEASE:
                            Logger2.debugMessage(TAG, "mSession.setPlaybackState________STATE_RELEASE");
                            if (mSession != null) {
                                mSession.setActive(false);
                                mSession.release();
                                mIsAdPlaying = false;
                                mIsRadioPlaying = false;
                            }
                            break;
                        // Re-registers the media button receiver and reactivates the session on
                        // each start. It then publishes PLAYING with the current elapsedRealtime,
                        // so controllers extrapolate from arg1. For example, 30000 at tempo 1.5
                        // reads as 33000 two seconds later.
                        case STATE_START_PLAY: {
                            Logger2.debugMessage(TAG, "mSession.setPlaybackState________start_play");
                            if (mSession != null || mIsAdPlaying) {
                                PlaybackStateCompat.Builder playerState = new PlaybackStateCompat.Builder()
                                        .setActions(getMediaSessionActions())
                                        .setState(PlaybackStateCompat.STATE_PLAYING, mIsAdPlaying ? 0L : msg.arg1, mTempo, SystemClock.elapsedRealtime());
                                PlaybackStateCompat state = playerState.build();
                                mLastState = PlaybackStateCompat.STATE_PLAYING;
                                register(mSession);
                                mSession.setActive(true);
                                Logger2.debugMessage(TAG, "mSession.setPlaybackState________start_play_1");
                                mSession.setPlaybackState(state);
                            }
                        }
                        break;
                        // Publishes PAUSED with the position captured when pausePlay was called,
                        // so controllers stop advancing at that point.
                        case STATE_PAUSE_PLAY: {
                            Logger2.debugMessage(TAG, "mSession.setPlaybackState________pause_play");
                            if (isMediaSessionInValid()) return;
                            PlaybackStateCompat.Builder playerState = new PlaybackStateCompat.Builder()
                                    .setActions(getMediaSessionActions())
                                    .setState(PlaybackStateCompat.STATE_PAUSED, msg.arg1, mTempo);
                            PlaybackStateCompat stateCompat = playerState.build();
                            mLastState = PlaybackStateCompat.STATE_PAUSED;
                            Logger2.debugMessage(TAG, "mSession.setPlaybackState________pause_play_1");
                            mSession.setPlaybackState(stateCompat);
                        }
                        break;
                        // Stop reports position 0 regardless of where playback was.
                        case STATE_STOP_PLAY: {
                            Logger2.debugMessage(TAG, "mSession.setPlaybackState________stop_play");
                            if (isMediaSessionInValid()) return;
                            PlaybackStateCompat.Builder playerState = new PlaybackStateCompat.Builder()
                                    .setActions(getMediaSessionActions())
                                    .setState(PlaybackStateCompat.STATE_STOPPED, 0L, mTempo);
                            PlaybackStateCompat build = playerState.build();
                            mLastState = PlaybackStateCompat.STATE_STOPPED;
                            Logger2.debugMessage(TAG, "mSession.setPlaybackState________stop_play_1");
                            mSession.setPlaybackState(build);
                        }
                        break;
                        // The session is created on this thread, so its callbacks and most state
                        // updates share this thread's ordering.
                        case STATE_INIT: {
                            mSession = new MediaSessionCompat(mContext, "MusicService");
                            Logger2.debugMessage(TAG, "new___mSession");
                            if (mSession != null) {
                                mSession.setCallback(new MediaSessionCompat.Callback() {
                                    @Override
                                    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                                        wireControlReceiver.onReceive(mContext, mediaButtonEvent);
                                        KeyEvent ke = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                                        boolean isMediaControlKeyCode = false;
                                        if (ke != null && ke.getAction() == KeyEvent.ACTION_DOWN) {
                                            int keyCode = ke.getKeyCode();
                                            if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode
                                                    || KeyEvent.KEYCODE_MEDIA_STOP == keyCode
                                                    || KeyEvent.KEYCODE_MEDIA_NEXT == keyCode
                                                    || KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode
                                                    || KeyEvent.KEYCODE_MEDIA_PLAY == keyCode
                                                    || KeyEvent.KEYCODE_MEDIA_PAUSE == keyCode
                                                    || KeyEvent.KEYCODE_HEADSETHOOK == keyCode) {
                                                isMediaControlKeyCode = true;
                                            }
                                        }
                                        return isMediaControlKeyCode;
                                    }

                                    // Each transport callback forwards to the running player
                                    // service and does nothing when the service is gone.
                                    @Override
                                    public void onPlay() {
                                        XmPlayerService playerSrvice = XmPlayerService.getPlayerSrvice();
                                        if (playerSrvice != null) {
                                            playerSrvice.startPlay();
                                        }
                                    }

                                    @Override
                                    public void onPause() {
                                        XmPlayerService playerSrvice = XmPlayerService.getPlayerSrvice();
                                        if (playerSrvice != null) {
                                            playerSrvice.pausePlay(false);
                                        }
                                    }

                                    @Override
                                    public void onSkipToNext() {
                                        XmPlayerService playerSrvice = XmPlayerService.getPlayerSrvice();
                                        if (playerSrvice != null) {
                                            playerSrvice.playNext();
                                        }
                                    }

                                    @Override
                                    public void onSkipToPrevious() {
                                        XmPlayerService playerSrvice = XmPlayerService.getPlayerSrvice();
                                        if (playerSrvice != null) {
                                            playerSrvice.playPre();
                                        }
                                    }

                                    @Override
                                    public void onSeekTo(long pos) {
                                        XmPlayerService playerSrvice = XmPlayerService.getPlayerSrvice();
                                        if (playerSrvice != null) {
                                            // Narrows the long position to int, clamping values
                                            // that do not fit. For example, 3000000000 casts to
                                            // -1294967296, which differs from pos, so the player
                                            // receives 2147483647.
                                            int seekPos = (int) pos;
                                            if (seekPos != pos) {
                                                seekPos = Integer.MAX_VALUE;
                                            }
                                            playerSrvice.seekTo(seekPos);
                                            if (mSession != null) {
                                                // Publishes the requested position at once with
                                                // STATE_NONE, from this callback rather than through
                                                // the handler. The next start, pause or progress
                                                // message restores a proper status.
                                                mSession.setPlaybackState(new PlaybackStateCompat.Builder()
                                                        .setActions(getMediaSessionActions())
                                                        .setState(PlaybackStateCompat.STATE_NONE, pos, mTempo, SystemClock.elapsedRealtime())
                                                        .build());
                                            }
                                        }
                                    }
                                });
                                // Asks for both media button events and transport controls to be
                                // routed to the callback above.
                                mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                                mSession.setSessionActivity(getPlayOutIntent());

                                // The extras carry one boolean, set to true under the key shown,
                                // for session consumers to read.
                                Bundle contextBundle = new Bundle();
                                contextBundle.putBoolean("hicar.media.bundle.NOT_FOR_HICAR", true);

                                mSession.setExtras(contextBundle);

                                // Activated right away so controllers see the session before the
                                // first play. The service is then handed the new session.
                                mSession.setActive(true);

                                XmPlayerService playerSrvice = XmPlayerService.getPlayerSrvice();
                                if (playerSrvice != null) {
                                    playerSrvice.onSessionCreated(mSession);
                                }
                            }
                        }
                        break;
                        case STATE_SOUND_PREPARED:
                            Logger2.debugMessage(TAG, "mSession.setPlaybackState________STATE_SOUND_PREPARED");
                            if (mSession != null) {
                                PlaybackStateCompat.Builder playerState = new PlaybackStateCompat.Builder()
                                        .setActions(getMediaSessionActions())
                                        .setState(PlaybackStateCompat.STATE_PAUSED, 0, mTempo, SystemClock.elapsedRealtime());
                                PlaybackStateCompat stateCompat = playerState.build();
                                mSession.setPlaybackState(stateCompat);
                            }
                            break;
                        case STATE_SOUND_SWITCH:
                            Logger2.debugMessage(TAG, "mSession.setPlaybackState________STATE_SOUND_SWITCH");
                            if (mSession != null) {
                                PlaybackStateCompat.Builder playerState = new PlaybackStateCompat.Builder()
                                        .setActions(getLeastActions())
                                        .setState(PlaybackStateCompat.STATE_PAUSED, 0, mTempo, SystemClock.elapsedRealtime());
                                PlaybackStateCompat stateCompat = playerState.build();
                                mSession.setPlaybackState(stateCompat);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (ConstantsOpenSdk.isDebug) {
                        throw new RuntimeException("MediaControlManagerCompat 有异常" + e);
                    }
                }
            }
        };
    }

    /**
     * Registers the media-button receiver at high priority before queuing session creation. A
     * registration failure is printed and does not stop session creation.
     */
    @Override
    public void initMediaControl() {
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        mediaFilter.setPriority(10000);
        try {
            mContext.registerReceiver(wireControlReceiver, mediaFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler.sendEmptyMessage(STATE_INIT);
    }

    /**
     * Release is queued behind any pending updates, while the receiver is unregistered
     * immediately. An unregister exception, such as for a receiver never registered, is swallowed.
     */
    @Override
    public void release() {
        mHandler.sendEmptyMessage(STATE_RELEASE);
        if (wireControlReceiver != null && mContext != null) {
            try {
                mContext.unregisterReceiver(wireControlReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Progress is dropped while the service is not running. The position rides in arg1 to the
     * handler.
     */
    @Override
    public void updateProcess(int position) {
        XmPlayerService playerSrvice = XmPlayerService.getPlayerSrvice();
        if (playerSrvice == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = STATE_UPDATE_PROCESS;
        message.arg1 = position;
        mHandler.sendMessage(message);
    }

    /**
     * The radio flag is sampled before queuing, so the PAUSED-at-0 state built for the prepared
     * sound already has the right action set.
     */
    @Override
    public void onSoundPrepared() {
        XmPlayerService playerSrvice = XmPlayerService.getPlayerSrvice();
        if (playerSrvice == null) {
            return;
        }
        mIsRadioPlaying = playerSrvice.isPlayingRadio();
        mHandler.sendEmptyMessage(STATE_SOUND_PREPARED);
    }

    /**
     * During a switch the state uses only the base actions, so seeking is not offered until a
     * later state restores it.
     */
    @Override
    public void onSoundSwitch() {
        mHandler.sendEmptyMessage(STATE_SOUND_SWITCH);
    }

    /**
     * Targets WireControlReceiver explicitly, so media button presses can still reach it through
     * the session's button receiver. Local playback on STREAM_MUSIC makes volume keys act on the
     * music stream.
     */
    private void register(MediaSessionCompat mediaSession) {
        if (mediaSession == null) {
            return;
        }
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);

        try {
            mediaButtonIntent.setComponent(new ComponentName(mContext, WireControlReceiver.class));
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(), 0, mediaButtonIntent, 0);
            mediaSession.setMediaButtonReceiver(mediaPendingIntent);
            mediaSession.setPlaybackToLocal(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position is read on the caller's thread before posting. Metadata is published only when
     * the notification does not use the system style.
     */
    @Override
    public void startPlay() {
        XmPlayerService playerSrvice = XmPlayerService.getPlayerSrvice();
        if (playerSrvice == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = STATE_START_PLAY;
        message.arg1 = playerSrvice.getPlayCurrPosition();
        mHandler.sendMessage(message);
        if (!NotificationStyleUtils.isSystemStyle()) {
            addMetaData(playerSrvice);
        }
    }

    /**
     * Loads the track's bitmap, then builds metadata on a background task. Before publishing, it
     * checks that the session is still live and that the current model is still this same track
     * instance. This keeps a slow bitmap for an earlier track from overwriting the newer track's
     * metadata.
     */
    private void addMetaData(XmPlayerService playerSrvice) {
        Track track = (Track) playerSrvice.getPlayListControl().getCurrentPlayableModel();
        if (track == null) {
            return;
        }
        FileUtilBase.getBitmapByUrl(mContext, track, 0, 0, bitmap -> MyAsyncTask.execute(() -> {
            try {
                MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
                boolean showBgView = true;
                XmPlayerConfig config = XmPlayerConfig.getInstance(mContext);
                if (config != null) {
                    showBgView = config.isShowMediaSessionBgView();
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Artwork is gated by the config flag, but the display icon is set whenever
                    // the bitmap is usable. Album and artist keys are added only when those
                    // objects exist.
                    if (showBgView) {
                        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
                    }
                    metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
                }
                if (track.getAlbum() != null) {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.getAlbum().getAlbumTitle());
                }
                if (track.getAnnouncer() != null) {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.getAnnouncer().getNickname());
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, track.getAnnouncer().getNickname());
                }
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.getTrackTitle());
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, track.getTrackTitle());
                // Duration is read from the service when the metadata is built, not when the track
                // changed.
                metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playerSrvice.getDuration());
                if (isMediaSessionInValid()) return;
                if (playerSrvice.getPlayListControl().getCurrentPlayableModel() != track) return;
                mSession.setMetadata(metadataBuilder.build());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }));
    }

    /**
     * Captures the current position for the PAUSED state, so the paused position is frozen at this
     * call.
     */
    @Override
    public void pausePlay() {
        XmPlayerService playerSrvice = XmPlayerService.getPlayerSrvice();
        if (playerSrvice == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = STATE_PAUSE_PLAY;
        message.arg1 = playerSrvice.getPlayCurrPosition();
        mHandler.sendMessage(message);
    }

    /**
     * Unlike the other state calls, this one does not require the service to be running.
     */
    @Override
    public void stopPlay() {
        mHandler.sendEmptyMessage(STATE_STOP_PLAY);
    }

    /**
     * Affects only states built afterwards. The state already published keeps its old speed.
     */
    @Override
    public void setTempo(float tempo) {
        mTempo = tempo;
    }

    /**
     * The log prints the previous flag value. When an ad starts, PAUSED at 0 with speed 1 is
     * published directly on the caller's thread. When an ad ends, nothing is published until the
     * next state message.
     */
    @Override
    public void setAdsPlayStatus(boolean isAdPlaying) {
        Logger2.debugMessage(TAG, "mIsAdPlaying = " + mIsAdPlaying);
        mIsAdPlaying = isAdPlaying;
        if (mSession != null && mIsAdPlaying) {
            PlaybackStateCompat.Builder playerState = new PlaybackStateCompat.Builder()
                    .setActions(getMediaSessionActions())
                    .setState(PlaybackStateCompat.STATE_PAUSED, 0L, 1f, SystemClock.elapsedRealtime());
            PlaybackStateCompat stateCompat = playerState.build();
            mSession.setPlaybackState(stateCompat);
            mLastState = PlaybackStateCompat.STATE_PAUSED;
        }
    }

    public MediaSessionCompat getSession() {
        return this.mSession;
    }

    /**
     * Reads the field once into a local, so the null check and isActive test the same session
     * object.
     */
    private boolean isMediaSessionInValid() {
        MediaSessionCompat session = mSession;
        return session == null || !session.isActive();
    }

    /**
     * Base actions, plus seeking only when neither an ad nor a radio stream is playing.
     */
    private long getMediaSessionActions() {
        long actions = getLeastActions();
        if (!mIsAdPlaying && !mIsRadioPlaying) {
            actions |= PlaybackStateCompat.ACTION_SEEK_TO;
        }
        return actions;
    }

    /**
     * Play, pause, stop, toggle, play-by-id and skip in both directions, without seek. Used alone
     * for sound switches.
     */
    private long getLeastActions() {
        long actions = PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        return actions;
    }
}
