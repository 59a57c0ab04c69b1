/*
 * An ExoPlayer load control made through its builder. The builder starts from DefaultLoadControl's
 * default buffer durations and lets the caller replace all four at once. setFlvMode can be
 * switched at any time; while it is on, loading continues however much is already buffered.
 */
package com.ximalaya.ting.android.exoplayer;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

/**
 * ExoPlayer's load control with the players' buffer durations; a live FLV stream is read on
 * without pause, since a live source cannot wait for the buffer to drain.
 */
public class AudioLoadControl extends DefaultLoadControl {
    /**
     * Volatile because it is written from the caller's thread and read on the player's internal
     * thread.
     */
    private volatile boolean flvMode;

    private AudioLoadControl(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                             int bufferForPlaybackAfterRebufferMs) {
        // The allocator trims on reset and uses the default segment size. Target buffer bytes are
        // unset, so DefaultLoadControl works the size out from the track types. Size thresholds
        // are not ranked over time ones, and the back buffer is 0 ms and not kept from a keyframe.
        super(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE), minBufferMs, maxBufferMs,
                bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs, C.LENGTH_UNSET, false, 0, false);
    }

    public void setFlvMode(boolean flvMode) {
        this.flvMode = flvMode;
    }

    @Override
    public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
        // When flvMode is false, DefaultLoadControl decides by comparing the buffered duration
        // with the min and max buffer durations.
        return flvMode || super.shouldContinueLoading(playbackPositionUs, bufferedDurationUs, playbackSpeed);
    }

    public static class AudioLoadControlBuilder {
        private int minBufferMs = DEFAULT_MIN_BUFFER_MS;
        private int maxBufferMs = DEFAULT_MAX_BUFFER_MS;
        private int bufferForPlaybackMs = DEFAULT_BUFFER_FOR_PLAYBACK_MS;
        private int bufferForPlaybackAfterRebufferMs = DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS;

        /**
         * The values are stored as given; DefaultLoadControl's constructor checks how they relate
         * to each other when build runs.
         */
        public AudioLoadControlBuilder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                                                            int bufferForPlaybackAfterRebufferMs) {
            this.minBufferMs = minBufferMs;
            this.maxBufferMs = maxBufferMs;
            this.bufferForPlaybackMs = bufferForPlaybackMs;
            this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
            return this;
        }

        public AudioLoadControl build() {
            return new AudioLoadControl(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs);
        }
    }
}
