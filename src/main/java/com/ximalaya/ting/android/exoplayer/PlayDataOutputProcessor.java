/*
 * Forwards decoded PCM audio unchanged while handing a copy of each non-empty chunk to a listener.
 * onConfigure returns the input format unchanged, so the output format matches the input. The
 * processor is active only while a listener is set, so the audio sink routes data through it only
 * then.
 */
package com.ximalaya.ting.android.exoplayer;

import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.BaseAudioProcessor;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.player.XMediaPlayer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class PlayDataOutputProcessor extends BaseAudioProcessor {
    private static String TAG = "d";
    /**
     * Set in onConfigure; queueInput reads its channelCount, so configuration must come before any
     * input.
     */
    private AudioProcessor.AudioFormat inputFormat;

    private XMediaPlayer.OnPlayDataOutputListener outputListener;

    public PlayDataOutputProcessor() {
        super();
    }

    public void setOutputListener(XMediaPlayer.OnPlayDataOutputListener listener) {
        this.outputListener = listener;
    }

    @Override
    protected AudioProcessor.AudioFormat onConfigure(AudioProcessor.AudioFormat inputAudioFormat) throws AudioProcessor.UnhandledAudioFormatException {
        Logger.log("inputAudioFormat:" + inputAudioFormat.toString());
        inputFormat = inputAudioFormat;
        return inputAudioFormat;
    }

    @Override
    public boolean isActive() {
        return outputListener != null;
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        // Empty input produces neither a listener callback nor a new output buffer.
        if (!inputBuffer.hasRemaining()) {
            return;
        }

        // The absolute get calls below leave the buffer's position alone, so the bulk put at the
        // end still copies every byte.
        int position = inputBuffer.position();
        int limit = inputBuffer.limit();

        if (outputListener != null) {
            int length = inputBuffer.remaining();
            byte[] audioBytes;
            // For mono input the copy is twice the input length, and each 2-byte pair is written
            // twice.
            if (inputFormat.channelCount == 1) {
                audioBytes = new byte[length * 2];
            } else {
                audioBytes = new byte[length];
            }

            // Mono example with input bytes b0..b3: audioBytes has 8 slots; i=0 fills slots 0-3
            // with b0,b1,b0,b1, the inner i++ plus the loop step move i to 2, which fills slots
            // 4-7 with b2,b3,b2,b3, then i=4 ends the loop.
            for (int i = 0; i < length; i++) {
                if (inputFormat.channelCount == 1) {
                    if (i * 2 + 3 < audioBytes.length) {
                        audioBytes[i * 2] = inputBuffer.get(position + i);
                        audioBytes[i * 2 + 1] = inputBuffer.get(position + i + 1);

                        audioBytes[i * 2 + 2] = inputBuffer.get(position + i);
                        audioBytes[i * 2 + 3] = inputBuffer.get(position + i + 1);
                        i++;
                    } else {
                        audioBytes[i] = inputBuffer.get(position + i);
                    }
                } else {
                    audioBytes[i] = inputBuffer.get(position + i);
                }
            }

            outputListener.onPlayDataOutput(audioBytes);
        }

        // The output holds exactly the input bytes, so playback is unaffected by the copy.
        ByteBuffer buffer = replaceOutputBuffer(inputBuffer.remaining());
        buffer.put(inputBuffer);
        ((Buffer) inputBuffer).position(limit);
        ((Buffer) buffer).flip();
    }
}
