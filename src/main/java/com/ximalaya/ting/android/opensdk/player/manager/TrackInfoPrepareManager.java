/*
 * Maps track ids to play urls in a concurrent map held by one process-wide instance, and
 * getCachePlayUrl reads that map by the track's data id.
 */
package com.ximalaya.ting.android.opensdk.player.manager;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Holds the play urls of tracks looked up ahead of their play, by track id. */
public class TrackInfoPrepareManager {
    private static volatile TrackInfoPrepareManager sInstance;
    /**
     * Reads and writes may come from any thread without locking; a ConcurrentHashMap holds no null
     * keys or values.
     */
    private final Map<Long, String> mPlayUrls = new ConcurrentHashMap<>();

    public static TrackInfoPrepareManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TrackInfoPrepareManager.class) {
                if (sInstance == null) {
                    sInstance = new TrackInfoPrepareManager();
                }
            }
        }
        return sInstance;
    }

    /** The url looked up ahead for the track, or null when none was. */
    public String getCachePlayUrl(Track track) {
        // Looks up by getDataId, so two Track objects with the same data id share one url; a null
        // track gives null, just as an id with no url does.
        return track == null ? null : mPlayUrls.get(track.getDataId());
    }
}
