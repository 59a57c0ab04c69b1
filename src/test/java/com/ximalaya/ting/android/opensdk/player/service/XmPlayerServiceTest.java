/*
 * Exercises XmPlayerService end to end under Robolectric. Each test builds a fresh service after
 * HostAudio setup, registers an Errors listener that collects onError reports, and destroys the
 * service afterwards. The tests check the playing flag kept in MMKV under
 * PlayErrorStatisticManager, the position PlayProgressManager stores per track id, and that a play
 * request on a sound that is already playing keeps its position. They also check that a refused
 * URL is retried on another rate before any error reaches listeners. Decoding and playback run off
 * the test thread, so positions are awaited with waitFor.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ximalaya.huibenguan.android.HostAudio.waitFor;

import com.ximalaya.huibenguan.android.HostAudio;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.manager.PlayProgressManager;
import com.ximalaya.ting.android.xmlymmkv.util.MMKVUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubservers.StubServers;

/**
 * The player service with the play-process helpers it starts: status record, play progress, error
 * retry; it plays the API stand-in's accompany audio files (a 10 s tone; a closed audio's is refused).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class XmPlayerServiceTest {
    private static final String AUDIO = "https://api.audio-platform.example/ort/accompany/audio/";
    private static final String OPEN = AUDIO + "5001.wav";
    private static final String REFUSED = AUDIO + "5009.wav";

    private XmPlayerService service;
    /**
     * Filled by the Errors listener with "what message" strings; JUnit creates a new instance for
     * each test method, so it starts empty every time.
     */
    private final List<String> errors = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /**
     * A new service per test, so list, mode and listeners never carry over; tearDown's onDestroy
     * pairs with it.
     */
    @Before
    public void setUp() {
        HostAudio.setUp(RuntimeEnvironment.getApplication());
        service = Robolectric.buildService(XmPlayerService.class).create().get();
        service.addPlayerStatusListener(new Errors());
    }

    @After
    public void tearDown() {
        service.onDestroy();
    }

    /**
     * Only id and authorization are set; each test adds the play URLs for the rates it needs.
     */
    private static Track track(long id) {
        Track t = new Track();
        t.setDataId(id);
        t.setAuthorized(true);
        return t;
    }

    /**
     * Reads the boolean kept under is_playing_key in the PlayErrorStatisticManager MMKV store; the
     * first test shows it is true while a sound plays and false after a pause or completion.
     */
    private static boolean playingFlag() {
        return MMKVUtil.getInstance("PlayErrorStatisticManager").getBoolean("is_playing_key");
    }

    @Test
    public void playPauseAndCompleteAreRecordedAndASoundResumesWhereItWasLeft() throws Exception {
        Track first = track(501);
        first.setPlayUrl64(OPEN);
        Track second = track(502);
        second.setPlayUrl64(AUDIO + "5002.wav");
        service.setPlayList(Arrays.asList(first, second), 0);
        // In single mode nothing follows at a sound's end, so the completed status awaited below
        // belongs to track 501.
        service.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE);

        AtomicInteger rendered = new AtomicInteger();
        // Counts the bytes handed to Robolectric's shadow AudioTrack, proving decoded audio is
        // written and not just that the position advances.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> rendered.addAndGet(data.length));
        service.play(0);
        waitFor("the served sound plays on", () -> service.getPlayCurrPosition() >= 1000);
        assertTrue(service.isPlaying());
        // mPlayerControl is read directly, which works because the test shares the service's
        // package.
        assertTrue(service.mPlayerControl.isExoPlayer());
        assertTrue("the decoded sound reaches the AudioTrack", rendered.get() > 0);
        assertTrue(playingFlag());

        service.pausePlay();
        assertFalse(playingFlag());
        int left = service.getPlayCurrPosition();
        // Pausing stores the position under the track id, so the stored value equals the position
        // read right after the pause.
        assertEquals(left, PlayProgressManager.getInstance(service).getSoundHistoryPos(501));

        service.play(1);
        waitFor("the second sound plays", () -> service.isPlaying() && service.getPlayCurrPosition() > 0);
        // Going back to track 0 resumes from the stored position instead of 0, which the >= left
        // wait shows.
        service.play(0);
        waitFor("the first sound resumes", () -> service.isPlaying() && service.getPlayCurrPosition() >= left);
        assertEquals(10000, service.getDuration());

        // played to its end: the record says not playing, the next play starts from the top
        waitFor("the sound completes", () -> service.getPlayerStatus() == XmPlayerControl.STATE_COMPLETED);
        assertFalse(playingFlag());
        assertEquals(0, PlayProgressManager.getInstance(service).getSoundHistoryPos(501));
    }

    @Test
    public void playPressedWhileTheSoundPlaysLetsItPlayOnWithoutReloading() throws Exception {
        Track sound = track(701);
        sound.setPlayUrl64(OPEN);
        service.setPlayList(Arrays.asList(sound), 0);

        service.play(0);
        waitFor("the sound plays", () -> service.getPlayCurrPosition() >= 1000);
        // startPlay on a sound that is already playing returns true and keeps the position past
        // 1000 ms, showing the source was not loaded again.
        assertTrue(service.startPlay());
        assertTrue(service.isPlaying());
        assertTrue(service.getPlayCurrPosition() >= 1000);
    }

    @Test
    public void aRefusedUrlIsRetriedOnTheNextRateAndOnlyAnUnplayableSoundReachesTheListeners() throws Exception {
        Track retried = track(601);
        // Track 601 has a refused URL for the 64 rate and a served one for the 24 m4a rate; track
        // 602 has only the refused one, so nothing is left to retry.
        retried.setPlayUrl64(REFUSED);
        retried.setPlayUrl24M4a(OPEN);
        Track dead = track(602);
        dead.setPlayUrl64(REFUSED);
        service.setPlayList(Arrays.asList(retried, dead), 0);

        service.play(0);
        waitFor("the next rate plays", () -> service.getPlayCurrPosition() > 0);
        // The current URL has moved to the second rate and no error was reported, so the retry
        // stays hidden from listeners.
        assertEquals(OPEN, service.getCurPlayUrl());
        assertTrue(errors.isEmpty());

        service.playNext();
        waitFor("the refusal reaches the listeners", () -> !errors.isEmpty());
        assertFalse(service.isPlaying());
        assertEquals(XmPlayerControl.STATE_ERROR, service.getPlayerStatus());
        // A single report shows the refusal is passed on once after the retries run out, with the
        // expected what and message prefix.
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).startsWith("403 audio closed"));
    }

    /**
     * Only onError records anything; every other callback is left empty.
     */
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
