/*
 * Wraps a list of tracks that starts empty. setTracks keeps the given list itself, null included;
 * XmPlayerManager.setPlayList copies it and treats null as empty.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.ArrayList;
import java.util.List;

/** A page of tracks handed to the player as one play list. */
public class CommonTrackList<T extends Track> {
    private List<T> tracks = new ArrayList<>();

    public List<T> getTracks() {
        return tracks;
    }

    public void setTracks(List<T> tracks) {
        this.tracks = tracks;
    }
}
