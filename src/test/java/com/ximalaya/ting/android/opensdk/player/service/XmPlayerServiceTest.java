package com.ximalaya.ting.android.opensdk.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.manager.PlayProgressManager;
import com.ximalaya.ting.android.xmlymmkv.util.MMKVUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The player service with the play-process helpers it starts: status record, play progress, error retry. */
@RunWith(RobolectricTestRunner.class)
public class XmPlayerServiceTest {

    private XmPlayerService service;
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() {
        service = Robolectric.buildService(XmPlayerService.class).create().get();
        service.addPlayerStatusListener(new Errors());
    }

    @After
    public void tearDown() {
        service.onDestroy();
    }

    private static String playable(String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        return url;
    }

    private static String broken(String url) {
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("bad header"));
        return url;
    }

    private static Track track(long id) {
        Track t = new Track();
        t.setDataId(id);
        t.setAuthorized(true);
        return t;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean playingFlag() {
        return MMKVUtil.getInstance("PlayErrorStatisticManager").getBoolean("is_playing_key");
    }

    @Test
    public void playPauseAndCompleteAreRecordedAndASoundResumesWhereItWasLeft() {
        Track first = track(501);
        first.setPlayUrl64(playable("https://media.example/501.mp3"));
        Track second = track(502);
        second.setPlayUrl64(playable("https://media.example/502.mp3"));
        service.setPlayList(Arrays.asList(first, second), 0);
        service.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE);

        service.play(0);
        idle(10);
        assertTrue(service.isPlaying());
        assertTrue(playingFlag());

        idle(4000);
        service.pausePlay();
        assertFalse(playingFlag());
        int left = service.getPlayCurrPosition();
        assertTrue(left >= 4000);
        assertEquals(left, PlayProgressManager.getInstance(service).getSoundHistoryPos(501));

        service.play(1);
        idle(10);
        service.play(0);
        idle(10);
        assertEquals(XmPlayerControl.STATE_STARTED, service.getPlayerStatus());
        assertTrue(service.getPlayCurrPosition() >= left);

        // played to its end: the record says not playing, the next play starts from the top
        idle(7000);
        assertFalse(playingFlag());
        assertEquals(0, PlayProgressManager.getInstance(service).getSoundHistoryPos(501));
    }

    @Test
    public void aFailedUrlIsRetriedOnTheNextRateAndOnlyAnUnplayableSoundReachesTheListeners() {
        Track retried = track(601);
        retried.setPlayUrl64(broken("https://media.example/601-64.mp3"));
        retried.setPlayUrl24M4a(playable("https://media.example/601-24.m4a"));
        Track dead = track(602);
        dead.setPlayUrl64(broken("https://media.example/602-64.mp3"));
        service.setPlayList(Arrays.asList(retried, dead), 0);

        service.play(0);
        idle(10);
        assertTrue(service.isPlaying());
        assertEquals("https://media.example/601-24.m4a", service.getCurPlayUrl());
        assertTrue(errors.isEmpty());

        service.playNext();
        idle(10);
        assertFalse(service.isPlaying());
        assertEquals(XmPlayerControl.STATE_ERROR, service.getPlayerStatus());
        assertEquals(Arrays.asList("-1 bad header"), errors);
    }

    private class Errors implements IXmPlayerStatusListener {
        @Override public void onPlayStart() { }
        @Override public void onPlayPause() { }
        @Override public void onPlayStop() { }
        @Override public void onSoundPlayComplete() { }
        @Override public void onSoundPrepared() { }
        @Override public void onSoundSwitch(PlayableModel last, PlayableModel cur) { }
        @Override public void onBufferingStart() { }
        @Override public void onBufferingStop() { }
        @Override public void onBufferProgress(int percent) { }
        @Override public void onPlayProgress(int currPos, int duration) { }
        @Override public boolean onError(XmPlayerException e) {
            errors.add(e.getWhat() + " " + e.getMessage());
            return true;
        }
    }
}
