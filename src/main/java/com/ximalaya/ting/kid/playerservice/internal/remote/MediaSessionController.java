/*
 * Publishes player state and media metadata to a system media session, and maps the session's
 * transport commands back onto the player. onStart creates the session, registers it with the
 * media button receiver and activates it. onStop publishes no state, deactivates the session and
 * releases it. Player state arrives through updateForState, and fetched artwork rebuilds the
 * metadata. Focus changes toggle the session's active flag, and screen-on clears the metadata
 * before updateArtwork runs.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.PlayerComponents;
import com.ximalaya.ting.kid.playerservice.internal.PlayerService;
import com.ximalaya.ting.kid.playerservice.internal.event.PlayerManagerAdapter;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

/**
 * Controller to control system control center information and MediaButton callback.
 */
class MediaSessionController extends ArtworkLoader implements SystemStateMonitor.StateListener, AudioFocusController.FocusListener {

    private static final String SESSION_TAG = PlayerService.class.getSimpleName() + "_MEDIA_SESSION";
    private MediaSessionCompat mediaSession;
    private PlaybackStateCompat.Builder playbackStateBuilder;

    /**
     * Play, pause and stop all go through syncPlaybackState, so each acts as a toggle driven by
     * the player's current state rather than by which button was pressed.
     */
    private MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            Logger2.info(tag, "onPlay...");
            syncPlaybackState();
        }

        @Override
        public void onPause() {
            Logger2.info(tag, "onPause...");
            syncPlaybackState();
        }

        private void syncPlaybackState() {
            PlayerState state = player.getState();
            // The checks run in a fixed order. A running work loop is paused. Otherwise an error
            // retries, a finished list restarts from the head, and a paused or pausing player
            // resumes. Any other state is ignored.
            if (state.inWorkLoop()) {
                player.pause();
            } else if (state.isError()) {
                player.retry();
            } else if (state.isAllComplete()) {
                player.setSchedulingType(SchedulingType.HEAD);
            } else if (state.isPaused() || state.isPausing()) {
                player.resume();
            }
        }

        @Override
        public void onStop() {
            Logger2.info(tag, "onStop...");
            syncPlaybackState();
        }

        @Override
        public void onSeekTo(long pos) {
            // Session positions are in milliseconds and the player seeks in whole seconds, so
            // 65400 ms becomes 65 with the fraction dropped.
            player.seekTo((int) (pos / 1000));
        }

        @Override
        public void onFastForward() {
            // Fast forward and rewind move by the configured seek step from the current progress,
            // with no clamping here.
            player.seekTo(player.getProgress() + getConfig().getSeekStep());
        }

        @Override
        public void onRewind() {
            player.seekTo(player.getProgress() - getConfig().getSeekStep());
        }

        @Override
        public void onSkipToNext() {
            player.setSchedulingType(SchedulingType.FORWARD);
        }

        @Override
        public void onSkipToPrevious() {
            player.setSchedulingType(SchedulingType.BACKWARD);
        }
    };

    public MediaSessionController(PlayerManagerAdapter playerContext) {
        super(playerContext);
    }

    private void createSession() {
        // Names this package's MediaButtonReceiver as the session's media button receiver.
        ComponentName mediaButton = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
        mediaSession = new MediaSessionCompat(PlayerComponents.getContext(), SESSION_TAG, mediaButton, null);
        // A static hand-off that lets the receiver route button intents to this session. Each
        // createSession replaces the previous one.
        MediaButtonReceiver.setSession(mediaSession);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Each overridden callback has a matching advertised action; PLAY_PAUSE is advertised as
        // well.
        playbackStateBuilder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_REWIND
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_FAST_FORWARD
                        | PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        mediaSession.setPlaybackState(playbackStateBuilder.build());
        mediaSession.setCallback(callback);
        setPlaybackState(PlaybackStateCompat.STATE_NONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        createSession();
        // Activated right after creation; later focus changes flip this flag.
        mediaSession.setActive(true);
    }

    @Override
    protected void onStop() {
        // NONE is published while the session is still live. It is then deactivated and released,
        // and the base class stops last.
        setPlaybackState(PlaybackStateCompat.STATE_NONE);
        mediaSession.setActive(false);
        mediaSession.release();
        super.onStop();
    }

    @Override
    protected void updateForState(Media media, PlayerState state) {
        // Work loop, stopping and stopped report PLAYING; idle reports NONE; any other state
        // reports PAUSED.
        if (state.inWorkLoop() || state.isStopping() || state.isStopped()) {
            setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        } else if (state.isIdle()) {
            setPlaybackState(PlaybackStateCompat.STATE_NONE);
        } else {
            setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    private void setPlaybackState(int playbackState) {
        Logger2.info(tag, "setPlaybackState:" + playbackState);
        // Position is left unknown and speed is 1. Only the state code changes between calls, and
        // the actions set in createSession stay on the builder.
        playbackStateBuilder.setState(playbackState, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1);
        mediaSession.setPlaybackState(playbackStateBuilder.build());
    }

    private void updateMetadata(Media media, Bitmap artwork) {
        // Starts from the config's metadata and overlays the artwork URL and bitmap on it.
        MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder(getConfig().buildMetadata(media));
        String artworkUrl = getConfig().getArtworkUrl(media);
        metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artworkUrl);
        metaBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork);
        mediaSession.setMetadata(metaBuilder.build());
    }

    @Override
    protected void onArtworkFetched(Media media, Bitmap artwork) {
        super.onArtworkFetched(media, artwork);
        updateMetadata(media, artwork);
    }

    @Override
    public void onFocusChanged(boolean gained) {
        // Gaining focus reactivates the session and calls updateArtwork. Losing focus only
        // deactivates it and leaves metadata and state as they are.
        if (gained) {
            Logger2.info(tag, "audio focus gained, updating playing state...");
            mediaSession.setActive(true);
            updateArtwork();
        } else {
            mediaSession.setActive(false);
        }
    }

    @Override
    public void onStateChanged(SystemStateMonitor.SystemState state) {
        if (state == SystemStateMonitor.SystemState.SCREEN_ON) {
            Logger2.info(tag, "screen on, updating playing state...");
            // The metadata is replaced with an empty set before updateArtwork runs.
            mediaSession.setMetadata(new MediaMetadataCompat.Builder().build());
            updateArtwork();
        }
    }
}
