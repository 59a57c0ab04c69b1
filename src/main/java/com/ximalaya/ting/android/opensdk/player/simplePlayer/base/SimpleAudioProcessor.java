/*
 * An ExoPlayer audio processor that passes audio through unchanged and, while an output listener
 * is set, also hands that listener a copy of each input chunk. For mono input the copy is widened
 * to two channels by writing each two-byte sample twice; the format captured at configure time
 * decides this.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer.base;

import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.BaseAudioProcessor;
import com.ximalaya.ting.android.player.Logger;
import com.ximalaya.ting.android.player.XMediaPlayer;

import java.nio.ByteBuffer;

public class SimpleAudioProcessor extends BaseAudioProcessor {

    private static String TAG = "SimpleAudioProcessor";

    private XMediaPlayer.OnPlayDataOutputListener mOnPlayDataOutputListener;
    private AudioFormat mAudioFormat;


    public void setOnPlayDataOutputListener(XMediaPlayer.OnPlayDataOutputListener mOnPlayDataOutputListener) {
        this.mOnPlayDataOutputListener = mOnPlayDataOutputListener;
    }

    @Override
    protected AudioFormat onConfigure(AudioFormat inputAudioFormat)
            throws AudioProcessor.UnhandledAudioFormatException {
        Logger.log("inputAudioFormat:" + inputAudioFormat.toString());
        // Kept so queueInput knows the channel count; returning the input format leaves the output
        // format identical.
        this.mAudioFormat = inputAudioFormat;
        return inputAudioFormat;
    }

    @Override
    public boolean isActive() {
        // With no listener the processor reports itself inactive, so ExoPlayer skips it.
        return mOnPlayDataOutputListener != null;
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        if (!inputBuffer.hasRemaining()) {
            return;
        }

        // The absolute get calls below read relative to this position without moving it, so all
        // remaining input is still there for the copy to the output buffer.
        int position = inputBuffer.position();
        int limit = inputBuffer.limit();

        if (mOnPlayDataOutputListener != null) {
            int length = inputBuffer.remaining();
            byte[] buffer;
            if(mAudioFormat.channelCount == 1) {
                buffer = new byte[length * 2];
            } else {
                buffer = new byte[length];
            }
            for (int i = 0; i < length; i ++) {
                if(mAudioFormat.channelCount == 1) {
                    // Example with input bytes a b c d: i=0 writes a b a b, the extra increment
                    // moves i to 2, which writes c d c d, giving a b a b c d c d.
                    if(i * 2 + 3 < buffer.length) {
                        buffer[i * 2] = inputBuffer.get(i + position);
                        buffer[i * 2 + 1] = inputBuffer.get(i + position + 1);
                        buffer[i * 2 + 2] = inputBuffer.get(i + position);
                        buffer[i * 2 + 3] = inputBuffer.get(i + position + 1);
                        i ++;
                    } else {
                        buffer[i] = inputBuffer.get(i + position);
                    }
                } else {
                    buffer[i] = inputBuffer.get(i + position);
                }

            }

            mOnPlayDataOutputListener.onPlayDataOutput(buffer);
        }

        // Copies the remaining input into an output buffer of the same size, marks the input
        // consumed, and flips the output so it is ready to be read.
        ByteBuffer buffer = replaceOutputBuffer(inputBuffer.remaining());
        buffer.put(inputBuffer);
        inputBuffer.position(limit);
        buffer.flip();

    }

}
