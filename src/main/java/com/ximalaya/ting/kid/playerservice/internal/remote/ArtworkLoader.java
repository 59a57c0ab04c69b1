/*
 * Keeps a bitmap of artwork for the current media in step with player state, and leaves its use to
 * subclasses through updateForState. Player state changes reach updateArtwork through
 * playerStateListener, which onStart passes to player.tryCommand. A scheduled or resuming state
 * clears artwork and starts an ArtworkTask on a single-thread executor. The task's result comes
 * back through onPostExecute to onArtworkFetched, which keeps it only if that media is still
 * current.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.content.Context;
import android.graphics.Bitmap;

import com.ximalaya.ting.kid.baseutils.CancelableTask;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.callback.ErrorListener;
import com.ximalaya.ting.kid.playerservice.component.NotificationProvider;
import com.ximalaya.ting.kid.playerservice.internal.PlayerComponents;
import com.ximalaya.ting.kid.playerservice.internal.event.PlayerManagerAdapter;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.Snapshot;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class ArtworkLoader extends LifecycleComponent {

    /**
     * Cleared to null whenever a new fetch starts, and left null if the load fails or returns
     * nothing.
     */
    protected Bitmap artwork;

    private ErrorListener playerStateListener = new ErrorListener() {
        @Override
        public void onPlayerStateChanged(PlayerState state) {
            updateArtwork();
        }
    };

    private ArtworkTask artworkTask;
    /**
     * One thread, so loads run one at a time in the order they were submitted.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    protected Context context = PlayerComponents.getContext();

    public ArtworkLoader(PlayerManagerAdapter manager) {
        super(manager);
    }

    protected void updateArtwork() {
        Snapshot snapshot = player.getSnapshot();
        if (snapshot.media == null) {
            Logger2.log(tag, "no current media found!");
            return;
        }
        PlayerState state = snapshot.state;
        // Only react once the player has left its transitional states.
        if (state.isScheduling() || state.isSettingSource() || state.isSourceSet() || state.isChannelLoaded()
                || state.isDataSourceLoaded()
                || state.isPreparing() || state.isPrepared()
                || state.isLoadingChannel() || state.isLoadingDataSources()) {
            return;
        }
        // Scheduled and resuming start a fresh load; any other state that passed the checks above
        // reaches updateForState with whatever artwork is already held.
        if (state.isScheduled() || state.isResuming()) {
            this.artwork = null;
            fetchArtwork(snapshot.media);
        }
        updateForState(snapshot.media, state);
    }

    protected abstract void updateForState(Media current, PlayerState state);

    private void fetchArtwork(Media current) {
        // Only the latest task is kept in artworkTask, so the earlier one is cancelled first,
        // because after the reference is replaced onStop could no longer reach it.
        if (artworkTask != null) {
            artworkTask.cancel();
        }
        artworkTask = new ArtworkTask(current);
        artworkTask.executeOnExecutor(executor);
    }

    @Override
    protected void onStart() {
        player.tryCommand(playerStateListener);
    }

    @Override
    protected void onStop() {
        if (artworkTask != null) {
            artworkTask.cancel();
        }
    }

    protected void onArtworkFetched(Media media, Bitmap bitmap) {
        // A result for media that is no longer current is dropped, for example when the player
        // moved to other media while the load ran.
        if (media.equals(player.getCurrentMedia())) {
            this.artwork = bitmap;
        }
    }

    protected NotificationProvider getConfig() {
        return PlayerComponents.getHandler();
    }

    private class ArtworkTask extends CancelableTask<Void, Void, Bitmap> {

        private Media media;

        public ArtworkTask(Media media) {
            super(PlayerComponents.getLooper());
            this.media = media;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // A task cancelled before the executor picked it up skips the load.
            if (isCancelled()) {
                return null;
            }
            Bitmap bitmap = null;
            // Any exception from the cache is logged and becomes a null result, so a failure shows
            // only as missing artwork.
            try {
                bitmap = ArtworkCache.getInstance().loadArtwork(media);
            } catch (Exception e) {
                Logger2.error(tag, e);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap res) {
            // A null result changes nothing, and artwork stays null as set when the fetch began.
            if (res != null) {
                Logger2.log(tag, "fetch artwork success.");
                onArtworkFetched(media, res);
            }
        }
    }
}
