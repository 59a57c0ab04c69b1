/*
 * Keeps its own copy of the play list, the current index and the play mode under the object's
 * lock, and works out the next or previous index from the mode. setPlayList replaces the list and
 * sets the index, and setCurrIndex moves within it. getNextIndex and getPreIndex only compute an
 * index, which the caller must pass to setCurrIndex to move. An index of -1 means nothing is
 * selected, and the index lookups also return it when there is no sound to go to.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The play list of the player, the index playing in it and the play mode that picks the next one. */
public class XmPlayListControl {

    public enum PlayMode {
        /** Plays one sound and stops. */
        PLAY_MODEL_SINGLE,
        /** Repeats the current sound. */
        PLAY_MODEL_SINGLE_LOOP,
        /** Plays the list once, in order. */
        PLAY_MODEL_LIST,
        /** Plays the list in order and starts over after the last. */
        PLAY_MODEL_LIST_LOOP,
        /** Plays the list in random order. */
        PLAY_MODEL_RANDOM
    }

    /**
     * Owned here: setPlayList copies the tracks in and getPlayList hands out a copy, so no caller
     * holds this list.
     */
    private final List<Track> mPlayList = new ArrayList<>();
    /**
     * It is -1 until a valid start index is given, and again after resetPlayList; otherwise it
     * always lies within 0 to size-1, because the list changes only where the index is reset with
     * it.
     */
    private int mPlayIndex = -1;
    private PlayMode mPlayMode = PlayMode.PLAY_MODEL_LIST;
    private int mPlaySource;
    /**
     * A seeded Random passed to setRandom makes the random picks repeatable.
     */
    private Random mRandom = new Random();

    public synchronized void setPlayList(List<Track> list, int startIndex) {
        mPlayList.clear();
        if (list != null) {
            mPlayList.addAll(list);
        }
        // Example: for a 3-track list, a startIndex of 3 or -2 leaves the index at -1 and 2
        // selects the last track; a null list empties the play list.
        mPlayIndex = startIndex >= 0 && startIndex < mPlayList.size() ? startIndex : -1;
    }

    public synchronized List<Track> getPlayList() {
        // A new ArrayList on each call, so changes to it never reach the play list.
        return new ArrayList<>(mPlayList);
    }

    public synchronized int getPlayListSize() {
        return mPlayList.size();
    }

    public synchronized void resetPlayList() {
        // The index is cleared along with the list so that it never points past the end.
        mPlayList.clear();
        mPlayIndex = -1;
    }

    public synchronized int getCurrIndex() {
        return mPlayIndex;
    }

    /** Moves to the given index; returns false, leaving the index as it was, when it is not in the list. */
    public synchronized boolean setCurrIndex(int index) {
        if (index < 0 || index >= mPlayList.size()) {
            return false;
        }
        mPlayIndex = index;
        return true;
    }

    public synchronized PlayableModel getCurrentPlayableModel() {
        // Gives null while the index is -1.
        return getPlayableModel(mPlayIndex);
    }

    public synchronized Track getPlayableModel(int index) {
        // An out-of-range index, including -1, gives null rather than an exception.
        return index >= 0 && index < mPlayList.size() ? mPlayList.get(index) : null;
    }

    public synchronized PlayMode getPlayMode() {
        return mPlayMode;
    }

    public synchronized void setPlayMode(PlayMode mode) {
        // A null mode falls back to list mode.
        mPlayMode = mode == null ? PlayMode.PLAY_MODEL_LIST : mode;
    }

    public int getPlaySource() {
        return mPlaySource;
    }

    public void setPlaySource(int playSource) {
        mPlaySource = playSource;
    }

    void setRandom(Random random) {
        mRandom = random;
    }

    /**
     * The index to play after the current one, or -1 for none. isAuto is true when the current
     * sound has played to its end: single mode then stops and single loop repeats, while a
     * user's "next" in those modes moves on through the list as list loop does.
     */
    public synchronized int getNextIndex(boolean isAuto) {
        int size = mPlayList.size();
        // With an empty list, every mode returns -1.
        if (size == 0) {
            return -1;
        }
        switch (mPlayMode) {
            case PLAY_MODEL_SINGLE:
                if (isAuto) {
                    return -1;
                }
                // Example: at index 2 of 3 this gives (2+1)%3 = 0, wrapping to the start; with no
                // selection (-1) it gives 0.
                return (mPlayIndex + 1) % size;
            case PLAY_MODEL_SINGLE_LOOP:
                // An automatic end with a sound selected repeats that sound; with no selection
                // (-1) it falls through to the wrap below and starts at 0.
                if (isAuto && mPlayIndex >= 0) {
                    return mPlayIndex;
                }
                return (mPlayIndex + 1) % size;
            case PLAY_MODEL_LIST:
                // No wrap: at index 2 of 3 this returns -1, so the list ends; from -1 it gives 0.
                return mPlayIndex + 1 < size ? mPlayIndex + 1 : -1;
            case PLAY_MODEL_RANDOM:
                // Random mode ignores isAuto.
                return randomIndex(size);
            case PLAY_MODEL_LIST_LOOP:
            default:
                return (mPlayIndex + 1) % size;
        }
    }

    /** The index to play before the current one, or -1 for none; the reverse of {@link #getNextIndex}. */
    public synchronized int getPreIndex(boolean isAuto) {
        int size = mPlayList.size();
        if (size == 0) {
            return -1;
        }
        switch (mPlayMode) {
            case PLAY_MODEL_SINGLE:
                if (isAuto) {
                    return -1;
                }
                // Example: index 0 of 3 wraps back to 2; index -1 also gives 2, because -1 is not
                // above 0.
                return mPlayIndex > 0 ? mPlayIndex - 1 : size - 1;
            case PLAY_MODEL_SINGLE_LOOP:
                if (isAuto && mPlayIndex >= 0) {
                    return mPlayIndex;
                }
                return mPlayIndex > 0 ? mPlayIndex - 1 : size - 1;
            case PLAY_MODEL_LIST:
                // In list mode, index 0 or -1 gives -1: there is no previous sound.
                return mPlayIndex > 0 ? mPlayIndex - 1 : -1;
            case PLAY_MODEL_RANDOM:
                // Going back in random mode draws a fresh index; it does not return to the sound
                // played before.
                return randomIndex(size);
            case PLAY_MODEL_LIST_LOOP:
            default:
                return mPlayIndex > 0 ? mPlayIndex - 1 : size - 1;
        }
    }

    /** A random index other than the current one, unless the list holds a single sound. */
    private int randomIndex(int size) {
        // Called only from the two synchronized lookups, so it runs under the object's lock; a
        // one-track list always gives 0, even when that track is the current one.
        if (size == 1) {
            return 0;
        }
        if (mPlayIndex < 0) {
            // With nothing selected, any index can come out.
            return mRandom.nextInt(size);
        }
        // Draws from size-1 slots and moves draws at or above the current index up by one, which
        // skips the current index and gives the others equal chances. Example: with size 4 and
        // current 1, draws 0, 1 and 2 become 0, 2 and 3.
        int index = mRandom.nextInt(size - 1);
        return index >= mPlayIndex ? index + 1 : index;
    }
}
