/*
 * Tracks one timer for the player service and tells registered remote listeners about its changes.
 * A type 2 timer counts seconds down through a handler tick. Other types start a background
 * preview task that asks the camera how far playback can go, and for type 1 setRange turns that
 * preview plus the current range into the remaining count while onMediaPlayed counts played media.
 * Whenever a timer ends, the local listener hears onTimerFinished before reset clears all state
 * and broadcasts null and zero.
 */
package com.ximalaya.ting.kid.playerservice.internal.timer;

import android.os.Handler;
import android.os.RemoteCallbackList;

import com.ximalaya.ting.kid.baseutils.CancelableTask;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.Preconditions;
import com.ximalaya.ting.kid.playerservice.internal.PlayerComponents;
import com.ximalaya.ting.kid.playerservice.internal.camera.Camera;
import com.ximalaya.ting.kid.playerservice.internal.camera.MediaPreview;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.Timer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class TimerManager {

    private static final String TAG = "";

    /**
     * Media reported by onMediaPlayed while a type 1 timer runs; getTimer subtracts its size from
     * the timer value.
     */
    private List<Media> playedMedia;
    private Timer timer;
    /**
     * Seconds left for type 2, or the range-plus-preview count that setRange computes for type 1.
     */
    private int remaining;

    private Runnable tick = this::onTick;

    private Handler handler;

    private RemoteCallbackList<com.ximalaya.ting.kid.playerservice.callback.TimerListener> callbacks = new RemoteCallbackList<>();

    private Camera cursor;

    private PreviewTask previewTask;
    private ExecutorService executor;

    /**
     * startIndex and endIndex come from setRange and are zeroed by onMediaPlayed; setRange adds
     * their difference to the preview's total size.
     */
    private int startIndex;

    private int endIndex;

    /**
     * Latest loaded preview; null means none has arrived since the last played media, which makes
     * setRange start a new load.
     */
    private MediaPreview preview;

    private com.ximalaya.ting.kid.playerservice.internal.timer.TimerManager.TimerListener listener;

    public TimerManager(ExecutorService executor) {
        handler = new Handler(PlayerComponents.getLooper());

        this.executor = executor;

        playedMedia = new ArrayList<>();
    }

    public com.ximalaya.ting.kid.playerservice.internal.timer.TimerManager setListener(com.ximalaya.ting.kid.playerservice.internal.timer.TimerManager.TimerListener listener) {
        this.listener = listener;
        return this;
    }

    private void onTick() {
        remaining--;

        // For a value of 3, the ticks one, two and three seconds after the start leave 2, 1 and 0,
        // and the third tick finishes the timer.
        if (remaining <= 0) {
            listener.onTimerFinished(timer);
            reset();
        } else {
            notifyRemaining();
            scheduleTick();
        }

    }

    public void setTimer(Timer timer) {
        Logger2.log(TAG, "setTimer:" + timer);
        // Resets first, so the previous timer's tick and preview task stop before the new timer is
        // set up.
        reset();

        if (timer == null) {
            return;
        }

        this.timer = timer;

        notifyTimer();

        // type 2 counts down once per second, the other types count played media
        if (this.timer.getType() == 2) {
            initCountdown();
        } else {
            maybeStartPreview();
        }
    }

    public synchronized Timer getTimer() {
        if (timer == null) {
            return null;
        }

        if (timer.getType() == 2) {
            return new Timer(timer, remaining);
        }

        return new Timer(timer, timer.getValue() - playedMedia.size());
    }

    public void reset() {
        Logger2.log(TAG, "clear timer...");
        cancelPreview();

        handler.removeCallbacks(tick);

        playedMedia.clear();

        this.timer = null;
        this.remaining = 0;

        notifyRemaining();

        notifyTimer();
    }

    public void setCursor(Camera cursor) {
        this.cursor = cursor;
        // Only non-countdown timers depend on the cursor, so a new cursor reloads their preview.
        if (null != this.timer && this.timer.getType() != 2) {
            startPreview();
            Logger2.log(TAG, "updateMediaCamera");
        }
    }

    public void refreshPreview() {
        if (null != this.timer && this.timer.getType() != 2) {
            startPreview();
        }

    }

    public void onMediaPlayed(Media media) {
        if (null != this.timer && this.timer.getType() == 1 && null != this.cursor) {
            playedMedia.add(media);
            startIndex = 0;
            endIndex = 0;
            // Reaching the timer value ends the timer here, and so does an EMPTY preview. The
            // preview is then cleared, so the next setRange loads a fresh one.
            if (playedMedia.size() == timer.getValue() || MediaPreview.EMPTY == preview) {
                listener.onTimerFinished(timer);
                reset();
            }
            preview = null;
        }
    }

    public void setRange(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        if (null != this.timer && this.timer.getType() == 1) {
            if (null == this.preview) {
                startPreview();
            } else {
                // For example, a range of 3 to 7 with a preview of 10 gives 4 + 10 = 14 remaining.
                this.remaining = (endIndex - startIndex) + (int) preview.totalSize();
                notifyRemaining();
            }
        }
    }

    public synchronized boolean registerCallback(com.ximalaya.ting.kid.playerservice.callback.TimerListener callback) {
        Preconditions.check();

        // Replays the current timer to the new callback, plus its remaining count if a timer is
        // set, before registering it. A callback that fails is logged and still registered.
        try {
            callback.onTimerChanged(timer);
            if (timer != null) {
                callback.onTimerTick(remaining);
            }
        } catch (Exception e) {
            Logger2.logError(TAG, e);
        }

        return callbacks.register(callback);
    }

    public synchronized boolean unregisterCallback(com.ximalaya.ting.kid.playerservice.callback.TimerListener callback) {
        Preconditions.check();
        return callbacks.unregister(callback);
    }

    private void cancelPreview() {
        if (previewTask != null) {
            previewTask.cancel();
        }
    }

    private void startPreview() {
        cancelPreview();
        // Passes one less than the count getTimer reports as the position; a position of 0 yields
        // EMPTY without touching the camera.
        previewTask = new PreviewTask(handler, cursor, getTimer().getCurrent() - 1);
        previewTask.executeOnExecutor(executor, new Void[0]);
    }

    private void maybeStartPreview() {
        if (cursor == null) {
            return;
        }

        startPreview();
    }

    private void onPreviewLoaded(MediaPreview preview) {
        this.preview = preview;
        // For a type 1 timer, recomputes remaining from the stored range now that a preview is
        // present.
        setRange(startIndex, endIndex);
    }


    private void initCountdown() {
        remaining = timer.getValue();
        notifyRemaining();
        scheduleTick();
    }

    private void scheduleTick() {
        handler.postDelayed(tick, 1000);
    }

    private synchronized void notifyRemaining() {
        // beginBroadcast must be matched by finishBroadcast; a callback that throws is skipped, so
        // the rest still receive the tick.
        final int N = callbacks.beginBroadcast();

        for (int i = 0; i < N; ++i) {
            try {
                callbacks.getBroadcastItem(i).onTimerTick(remaining);
            } catch (Exception e) {
                // ignored..
            }
        }

        callbacks.finishBroadcast();
    }

    private synchronized void notifyTimer() {
        final int N = callbacks.beginBroadcast();

        for (int i = 0; i < N; ++i) {
            try {
                callbacks.getBroadcastItem(i).onTimerChanged(timer);
            } catch (Exception e) {
                // ignored...
            }
        }

        callbacks.finishBroadcast();
    }

    public interface TimerListener {
        void onTimerFinished(Timer timer);
    }

    private class PreviewTask extends CancelableTask {

        private int position;
        private Camera cursor;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadPreview((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverPreview((MediaPreview) result);
        }

        public PreviewTask(Handler handler, Camera cursor, int position) {
            super(handler);
            this.position = position;
            this.cursor = cursor;
        }

        protected MediaPreview loadPreview(Void... params){
            MediaPreview preview;
            try {
                preview = position == 0 ? MediaPreview.EMPTY : cursor.getPreview(position);
            } catch (Throwable e) {
                // Any failure in the camera lookup becomes EMPTY. While it stays the stored
                // preview, EMPTY makes the next onMediaPlayed finish a type 1 timer.
                preview = MediaPreview.EMPTY;
            }
            return preview;
        }

        protected void deliverPreview(MediaPreview preview) {
            Logger2.log(TAG, "catch media preview:" + preview);
            onPreviewLoaded(preview);
        }
    }

}
