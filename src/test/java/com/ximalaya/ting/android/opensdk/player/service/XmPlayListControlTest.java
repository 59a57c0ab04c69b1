/*
 * Tests XmPlayListControl's index arithmetic without Android. Each case builds a list of tracks
 * with ids from 100 upward and checks getNextIndex and getPreIndex for one PlayMode. The boolean
 * argument separates the automatic move at a sound's end (true) from a user's command (false), and
 * -1 means there is nothing to move to.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class XmPlayListControlTest {

    /**
     * Track ids are 100 plus the position, so index 1 holds id 101 as asserted later; current is
     * passed unchecked, so listOf(0, 0, ...) builds an empty list with index 0 requested.
     */
    private static XmPlayListControl listOf(int size, int current, PlayMode mode) {
        List<Track> tracks = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Track t = new Track();
            t.setDataId(100 + i);
            tracks.add(t);
        }
        XmPlayListControl control = new XmPlayListControl();
        control.setPlayList(tracks, current);
        control.setPlayMode(mode);
        return control;
    }

    @Test
    public void listModesMoveInOrderAndOnlyTheLoopWrapsAround() {
        XmPlayListControl loop = listOf(3, 2, PlayMode.PLAY_MODEL_LIST_LOOP);
        // With 3 tracks at index 2, list loop wraps next to 0, while the previous index of 2 is
        // simply 1.
        assertEquals(0, loop.getNextIndex(true));
        assertEquals(1, loop.getPreIndex(false));
        loop.setCurrIndex(0);
        assertEquals(2, loop.getPreIndex(false));

        XmPlayListControl once = listOf(3, 2, PlayMode.PLAY_MODEL_LIST);
        // Plain list mode stops at the last index instead of wrapping, and from index 0 it has no
        // previous index.
        assertEquals(-1, once.getNextIndex(true));
        once.setCurrIndex(0);
        assertEquals(1, once.getNextIndex(false));
        assertEquals(-1, once.getPreIndex(false));
    }

    @Test
    public void singleModesActOnTheEndOfASoundButAUsersNextMovesOn() {
        XmPlayListControl single = listOf(3, 1, PlayMode.PLAY_MODEL_SINGLE);
        assertEquals(-1, single.getNextIndex(true));
        assertEquals(2, single.getNextIndex(false));

        XmPlayListControl repeat = listOf(3, 2, PlayMode.PLAY_MODEL_SINGLE_LOOP);
        // Single loop repeats index 2 only at a sound's end; a user's next still wraps to 0 and
        // previous goes to 1.
        assertEquals(2, repeat.getNextIndex(true));
        assertEquals(0, repeat.getNextIndex(false));
        assertEquals(1, repeat.getPreIndex(false));
    }

    @Test
    public void randomNeverPicksTheCurrentSoundUnlessItIsTheOnlyOne() {
        XmPlayListControl random = listOf(3, 1, PlayMode.PLAY_MODEL_RANDOM);
        // A seeded Random makes the 50 draws repeatable, so seeing both 0 and 2 is a fixed outcome
        // rather than luck.
        random.setRandom(new Random(7));
        boolean sawFirst = false;
        boolean sawLast = false;
        for (int i = 0; i < 50; i++) {
            int next = random.getNextIndex(true);
            assertNotEquals(1, next);
            assertTrue(next >= 0 && next < 3);
            sawFirst |= next == 0;
            sawLast |= next == 2;
        }
        assertTrue(sawFirst && sawLast);

        // With one track the current one is the only candidate, so random returns index 0.
        assertEquals(0, listOf(1, 0, PlayMode.PLAY_MODEL_RANDOM).getNextIndex(true));
    }

    @Test
    public void anEmptyListOrAnIndexOutsideItPlaysNothing() {
        XmPlayListControl empty = listOf(0, 0, PlayMode.PLAY_MODEL_LIST_LOOP);
        assertEquals(-1, empty.getNextIndex(false));
        assertEquals(-1, empty.getPreIndex(false));
        assertNull(empty.getCurrentPlayableModel());

        XmPlayListControl list = listOf(3, 1, PlayMode.PLAY_MODEL_LIST);
        // Out-of-range indexes return false and leave the current index at 1.
        assertFalse(list.setCurrIndex(3));
        assertFalse(list.setCurrIndex(-1));
        assertEquals(1, list.getCurrIndex());
        assertEquals(101, list.getCurrentPlayableModel().getDataId());

        list.resetPlayList();
        assertEquals(-1, list.getCurrIndex());
        assertEquals(0, list.getPlayListSize());
    }
}
