/*
 * Additions and deletions come in both a single-track form and a list form. Finished and failed
 * carry a TrackPage rather than a track, and waiting arrives only as a list.
 */
package com.ximalaya.ting.kid.domain.service.listener;

import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.TrackPage;

import java.util.List;

/**
 * Hears of changes to the downloaded tracks in the database.
 */
public interface DownloadTrackListener {
    void onTrackAdded(DownloadTrack track);

    void onTracksAdded(List<DownloadTrack> tracks);

    void onTrackDeleted(DownloadTrack track);

    void onTracksDeleted(List<DownloadTrack> tracks);

    void onTrackFinished(TrackPage page);

    void onTracksWaiting(List<DownloadTrack> tracks);

    void onTrackFailed(TrackPage page);
}
