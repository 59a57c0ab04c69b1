// Stand-in for ExoPlayer's ffmpeg extension renderer (native decoder, not published): declines every format, so MediaCodec plays.
package com.google.android.exoplayer2.ext.ffmpeg;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;

public class FfmpegAudioRenderer extends BaseRenderer {
    private boolean ffmpegMode;

    public FfmpegAudioRenderer() {
        super(C.TRACK_TYPE_AUDIO);
    }

    /** The constructor DefaultRenderersFactory looks for when extensions are on. */
    public FfmpegAudioRenderer(@Nullable Handler eventHandler, @Nullable AudioRendererEventListener eventListener, AudioSink audioSink) {
        // Drops the handler, listener and sink, which ExoPlayer's extension renderer uses for its
        // events and audio output.
        this();
    }

    /** Whether the player asks for ffmpeg decoding of the current source. */
    public void a(boolean ffmpegMode) {
        this.ffmpegMode = ffmpegMode;
    }

    @Override
    public String getName() {
        return "FfmpegAudioRenderer";
    }

    @Override
    public int supportsFormat(Format format) {
        return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_TYPE);
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isEnded() {
        return true;
    }
}
