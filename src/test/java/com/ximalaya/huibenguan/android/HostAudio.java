/*
 * Registers an in-memory mu-law decoder with Robolectric's codec list and codec shadow, and stores
 * the player setting, before the app plays anything. The decoder exists only after setUp adds it,
 * so setUp must run before any codec lookup. waitFor then drives the main looper while the
 * player's worker threads run.
 */
package com.ximalaya.huibenguan.android;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.util.MmkvCommonUtil;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteOrder;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's audio part, which the JVM lacks, set up per test beside the server stand-ins: a
 * G.711 mu-law decoder (the served audio's type, data/tone.wav) in Robolectric's codec stand-in, and
 * the app's own "use_exo_player" setting, so that the player factory picks ExoPlayer on this
 * ARMv7-reporting host rather than the device's native player.
 */
public final class HostAudio {
    private static final String DECODER = "host.g711.mlaw.decoder";

    private HostAudio() {
    }

    public static void setUp(Context context) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_G711_MLAW);
        // The codec list entry advertises the mu-law MIME type, so a lookup by that type finds
        // DECODER. addDecoder then binds the same name to the conversion below.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(DECODER)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build())
                .build());
        // Every input byte becomes one 16-bit sample, so the 128 KiB output buffer is twice the
        // size of the 64 KiB input buffer.
        ShadowMediaCodec.addDecoder(DECODER, new ShadowMediaCodec.CodecConfig(64 * 1024, 128 * 1024, (in, out) -> {
            out.order(ByteOrder.LITTLE_ENDIAN);
            while (in.hasRemaining()) {
                // get returns a sign-extended byte, so the mask keeps only the eight inverted
                // bits.
                int u = ~in.get() & 0xFF;
                int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
                // For example, input 0xFF gives u = 0 and t = 0x84, so the sample is 0. Input 0x00
                // gives u = 0xFF and t = 252 << 7 = 32256; the sign bit is set, so the sample is
                // 132 - 32256 = -32124.
                out.putShort((short) ((u & 0x80) != 0 ? 0x84 - t : t - 0x84));
            }
        }));
        MmkvCommonUtil.getInstance(context).saveBoolean("use_exo_player", true);
    }

    /** Runs the clock while the player's threads load and play, until done. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 20 ms of real time and advances the main looper clock by 100 ms, for at
        // most 20 s of real time. The condition is read once more after the loop, so the assertion
        // reports its final state.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!done.getAsBoolean() && System.nanoTime() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(what, done.getAsBoolean());
    }
}
