/*
 * Drives XmPlayerManager over an XmPlayerService built by Robolectric, with the audio URLs
 * answered by StubServers and sound output prepared by HostAudio. A Recorder listener appends one
 * short string per status callback to the shared events list. Playback callbacks arrive
 * asynchronously, so the test waits on that list with waitFor before it asserts. The single test
 * walks a three-track list through play, pause, resume, a track's end under list loop, a failing
 * track, a user's next that wraps, single loop and clearing the list.
 */
package com.ximalaya.ting.android.opensdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.ximalaya.huibenguan.android.HostAudio.waitFor;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ximalaya.huibenguan.android.HostAudio;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

import stubservers.StubServers;

/** The player client over the service, playing the API stand-in's accompany audio files (a 10 s tone). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class XmPlayerManagerTest {

    /**
     * Written by the Recorder and read by the test thread; the test clears it before a phase so
     * later contains checks only see callbacks from that phase.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Starts the servers once for the whole class, before any test requests audio.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /**
     * Every track is marked authorized and given only a download URL; passing null builds a track
     * with nothing to play, which the test uses to force an error.
     */
    private Track track(long id, String url) {
        Track t = new Track();
        t.setDataId(id);
        t.setAuthorized(true);
        t.setDownloadUrl(url);
        return t;
    }

    @Test
    public void playsTheChosenTrackThenFollowsThePlayModeAtItsEnd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HostAudio.setUp(context);
        XmPlayerService service = Robolectric.buildService(XmPlayerService.class).create().get();
        XmPlayerManager manager = XmPlayerManager.getInstance(context);
        manager.addPlayerStatusListener(new Recorder());

        String audio = "https://api.audio-platform.example/ort/accompany/audio/";
        Track first = track(1, audio + "5001.wav");
        Track second = track(2, audio + "5002.wav");
        Track silent = track(3, null);
        CommonTrackList<Track> list = new CommonTrackList<>();
        list.getTracks().add(first);
        list.getTracks().add(second);
        list.getTracks().add(silent);
        // Index 0 is passed here, yet play(1) below is the first real switch, which the recorded
        // event shows as null->2.
        manager.setPlayList(list, 0);
        manager.setPlayMode(PlayMode.PLAY_MODEL_LIST_LOOP);

        manager.play(1);
        assertSame(second, manager.getCurrSound());
        waitFor("track 2 starts", () -> events.contains("start"));
        assertTrue(manager.isPlaying());
        assertEquals(XmPlayerControl.STATE_STARTED, manager.getPlayerStatus());
        // The served file is a 10 s tone, so 10 × 1000 gives the 10000 ms duration.
        assertEquals(10000, manager.getDuration());
        // The exact list proves that prepared comes before start and that nothing else was
        // recorded in between; buffering callbacks are never recorded.
        assertEquals(List.of("switch null->2", "prepared", "start"), events);

        manager.pause();
        assertFalse(manager.isPlaying());
        assertEquals(XmPlayerControl.STATE_PAUSED, manager.getPlayerStatus());
        manager.play();
        assertTrue(manager.isPlaying());

        // at the end of track 2 the list loop moves on to track 3, which has no url and fails
        events.clear();
        // Nothing is called here: the event only comes once track 2 plays to its end and list loop
        // selects index 2.
        waitFor("track 3 fails", () -> events.contains("error 612"));
        assertTrue(events.contains("complete"));
        assertTrue(events.contains("switch 2->3"));
        assertSame(silent, manager.getCurrSound());

        // a user's next from the last track wraps to the first one
        manager.playNext();
        assertSame(first, manager.getCurrSound());
        waitFor("track 1 plays", manager::isPlaying);

        // single loop plays the same track again when it ends
        manager.setPlayMode(PlayMode.PLAY_MODEL_SINGLE_LOOP);
        events.clear();
        // The new mode applies to the current track 1, so when it ends the switch event names the
        // same id on both sides.
        waitFor("track 1 comes again", () -> events.contains("switch 1->1"));
        assertSame(first, manager.getCurrSound());

        manager.clearPlayList();
        assertNull(manager.getCurrSound());
        assertTrue(manager.getPlayList().isEmpty());
        // Ends the service built at the start of the test, since this class has no @After method
        // to do it.
        service.onDestroy();
    }

    /**
     * Turns each callback into a token such as "switch 2->3" or "error 612"; onError returns true,
     * and buffering and progress callbacks record nothing, so the lists asserted above hold only
     * these kinds.
     */
    private class Recorder implements IXmPlayerStatusListener {
        /**
         * A null model, as in the first switch, is written as "null".
         */
        private String id(PlayableModel m) {
            return m == null ? "null" : String.valueOf(m.getDataId());
        }

        @Override public void onPlayStart() { events.add("start"); }
        @Override public void onPlayPause() { events.add("pause"); }
        @Override public void onPlayStop() { events.add("stop"); }
        @Override public void onSoundPlayComplete() { events.add("complete"); }
        @Override public void onSoundPrepared() { events.add("prepared"); }
        @Override public void onSoundSwitch(PlayableModel last, PlayableModel cur) { events.add("switch " + id(last) + "->" + id(cur)); }
        @Override public void onBufferingStart() { }
        @Override public void onBufferingStop() { }
        @Override public void onBufferProgress(int percent) { }
        @Override public void onPlayProgress(int currPos, int duration) { }
        @Override public boolean onError(XmPlayerException e) { events.add("error " + e.getWhat()); return true; }
    }
}
