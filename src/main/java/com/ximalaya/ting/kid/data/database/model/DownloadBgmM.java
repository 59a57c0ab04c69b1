/*
 * Holds the download record of a background music track and copies its four fields to and from the
 * domain TrackItem. convert and from mirror each other, so a round trip keeps trackId,
 * downloadUrl, savedFileToSdcardPath and downloadState unchanged.
 */
package com.ximalaya.ting.kid.data.database.model;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.track.TrackItem;

public class DownloadBgmM implements Convertible<TrackItem> {

    /**
     * Public unlike the other fields, so code holding the entity can read or write it without the
     * accessor.
     */
    public long trackId;
    private String downloadUrl;
    private String savedFileToSdcardPath;
    private int downloadState;

    public DownloadBgmM(long trackId, String downloadUrl,
            String savedFileToSdcardPath, int downloadState) {
        this.trackId = trackId;
        this.downloadUrl = downloadUrl;
        this.savedFileToSdcardPath = savedFileToSdcardPath;
        this.downloadState = downloadState;
    }

    public DownloadBgmM() {
    }


    @Override
    public TrackItem convert() {
        // Only these four fields are set on the new TrackItem; anything else on it keeps its
        // default.
        TrackItem trackItem = new TrackItem();
        trackItem.setTrackId(trackId);
        trackItem.setDownloadUrl(downloadUrl);
        trackItem.setSavedFileToSdcardPath(savedFileToSdcardPath);
        trackItem.setDownloadState(downloadState);
        return trackItem;
    }

    public long getTrackId() {
        return this.trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getSavedFileToSdcardPath() {
        return this.savedFileToSdcardPath;
    }

    public void setSavedFileToSdcardPath(String savedFileToSdcardPath) {
        this.savedFileToSdcardPath = savedFileToSdcardPath;
    }

    public int getDownloadState() {
        return this.downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    /**
     * Writes the fields directly rather than through setters. No other TrackItem data is kept.
     */
    public static DownloadBgmM from(TrackItem item) {
        DownloadBgmM bgm = new DownloadBgmM();
        bgm.downloadState = item.getDownloadState();
        bgm.downloadUrl = item.getDownloadUrl();
        bgm.savedFileToSdcardPath = item.getSavedFileToSdcardPath();
        bgm.trackId = item.getTrackId();
        return bgm;
    }
}
