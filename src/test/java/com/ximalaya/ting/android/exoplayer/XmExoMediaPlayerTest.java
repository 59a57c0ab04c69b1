/*
 * Plays an audio URL served by StubServers through XmExoMediaPlayer and checks that a seek
 * requested while the player is still preparing is applied once it is ready. The prepared listener
 * starts playback, and the test waits until the position shows playback carrying on from the
 * sought point.
 */
package com.ximalaya.ting.android.exoplayer;

import static com.ximalaya.huibenguan.android.HostAudio.waitFor;

import android.content.Context;

import com.ximalaya.huibenguan.android.HostAudio;
import com.ximalaya.ting.android.opensdk.player.service.XmMediaPlayerFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stubservers.StubServers;

/**
 * The ExoPlayer wrapper playing the API stand-in's accompany audio (a 10 s tone).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class XmExoMediaPlayerTest {
    private static final String OPEN = "https://api.audio-platform.example/ort/accompany/audio/5001.wav";

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    @Test
    public void aSeekAskedForWhilePreparingIsMadeOnceReadyAndPlayGoesOnFromThere() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HostAudio.setUp(context);
        XmExoMediaPlayer player = new XmExoMediaPlayer(context, XmMediaPlayerFactory.getDefaultDataSourceInterceptor());
        // start is only called from the prepared callback, so the seek below is made between
        // prepareAsync and readiness.
        player.setOnPreparedListener(mp -> mp.start());
        player.setDataSource(OPEN);
        player.prepareAsync();
        player.seekTo(5000);
        try {
            // A position of at least 6000 ms is a second past the 5000 ms seek, and staying below
            // 10000 ms keeps it before the end of the tone.
            waitFor("plays on from the position sought", () -> player.getCurrentPosition() >= 6000
                    && player.getCurrentPosition() < 10000);
        } finally {
            // Releasing in finally frees the player even when the wait fails.
            player.release();
        }
    }
}
