/*
 * A lightweight Marker for a track shown in a list. It holds id, episode number, title, cover,
 * local file path and size, plus download URL, saved path and download state, all set through
 * plain setters. Equality and hashing both depend only on trackId.
 */
package com.ximalaya.ting.kid.domain.model.track;

import com.ximalaya.marker.Marker;

import java.util.Arrays;

public class TrackItem implements Marker {

    private long trackId;
    private int episodeNo;
    private String title;
    private String coverUrl;
    private String filePath;
    private long fileSize;
    private String downloadUrl;
    private String savedFileToSdcardPath;
    /**
     * Has no initializer, so it starts at 0 rather than at DownloadTrack.NOT_DOWNLOAD.
     */
    private int downloadState;

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getSavedFileToSdcardPath() {
        return savedFileToSdcardPath;
    }

    public void setSavedFileToSdcardPath(String savedFileToSdcardPath) {
        this.savedFileToSdcardPath = savedFileToSdcardPath;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public long getTrackId() {
        return trackId;
    }

    public int getEpisodeNo() {
        return episodeNo;
    }

    public void setEpisodeNo(int episodeNo) {
        this.episodeNo = episodeNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
     * TrackItem even when the trackIds match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrackItem trackItem = (TrackItem) o;

        return trackId == trackItem.trackId;
    }

    /**
     * Hashes the decimal string of trackId inside a one-element array, so the hash depends on
     * trackId alone and agrees with equals; for example, trackId 42 yields 31 + "42".hashCode().
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new String[] {String.valueOf(trackId)});
    }
}
