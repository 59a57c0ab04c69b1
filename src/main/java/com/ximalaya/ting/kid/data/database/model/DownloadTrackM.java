/*
 * Stores one downloaded track of an album and maps it to and from the domain DownloadTrack.
 * albumId links each row to its DownloadAlbumM, which loads its tracks by that id. from copies
 * every download field from the domain object and stamps downloadTime with the current time.
 * convert copies the same fields back but leaves downloadTime out, so that timestamp exists only
 * on this entity.
 */
package com.ximalaya.ting.kid.data.database.model;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;

public class DownloadTrackM implements Convertible<DownloadTrack> {

    /**
     * Public, so callers may set the id directly as well as through setTrackId.
     */
    public long trackId;
    /**
     * Key back to the owning album. DownloadAlbumM.getList queries tracks by this value.
     */
    private long albumId;
    private int downloadState;
    private int downloadPriority;
    /**
     * contentLength and downloadedSize are carried as longs in both directions, so sizes beyond
     * the int range are kept intact.
     */
    private long contentLength;
    private long downloadedSize;
    private String downloadUrl;
    private String savedFileToSdcardPath;
    private long duration;
    private String title;
    private int episodeNo;
    private int type;

    private String name;
    /**
     * 是否是试听音频
     */
    private boolean isTryOut;

    /**
     * 下载时间
     */
    private long downloadTime;

    /**
     * Takes every persisted column in this order. Fourteen of the fifteen values mirror a
     * DownloadTrack field, and downloadTime belongs to the entity alone.
     */
    public DownloadTrackM(long trackId, long albumId, int downloadState,
                          int downloadPriority, long contentLength, long downloadedSize,
                          String downloadUrl, String savedFileToSdcardPath, long duration,
                          String title, int episodeNo, int type, String name, boolean isTryOut,
                          long downloadTime) {
        this.trackId = trackId;
        this.albumId = albumId;
        this.downloadState = downloadState;
        this.downloadPriority = downloadPriority;
        this.contentLength = contentLength;
        this.downloadedSize = downloadedSize;
        this.downloadUrl = downloadUrl;
        this.savedFileToSdcardPath = savedFileToSdcardPath;
        this.duration = duration;
        this.title = title;
        this.episodeNo = episodeNo;
        this.type = type;
        this.name = name;
        this.isTryOut = isTryOut;
        this.downloadTime = downloadTime;
    }

    /**
     * Leaves numbers at zero, strings null and isTryOut false; from then fills each field in turn.
     */
    public DownloadTrackM() {
    }

    /**
     * Copies the fields one by one through setters. A field added to both classes must also be
     * added here and in convert, or it is dropped.
     */
    public static DownloadTrackM from(DownloadTrack downloadTrack) {
        DownloadTrackM m = new DownloadTrackM();
        m.setContentLength(downloadTrack.getContentLength());
        m.setDownloadedSize(downloadTrack.getDownloadedSize());
        m.setDownloadPriority(downloadTrack.getDownloadPriority());
        m.setDownloadUrl(downloadTrack.getDownloadUrl());
        m.setDownloadState(downloadTrack.getDownloadState());
        m.setSavedFileToSdcardPath(downloadTrack.getSavedFileToSdcardPath());
        m.setTrackId(downloadTrack.getTrackId());
        m.setAlbumId(downloadTrack.getAlbumId());
        m.setDuration(downloadTrack.getDuration());
        m.setTitle(downloadTrack.getTitle());
        m.setEpisodeNo(downloadTrack.getEpisodeNo());
        m.setType(downloadTrack.getType());
        m.setName(downloadTrack.getName());
        m.setIsTryOut(downloadTrack.isTryOut());
        // This is the time of conversion, not a value from the domain object, so saving the same
        // DownloadTrack twice gives two different downloadTime values.
        m.setDownloadTime(System.currentTimeMillis());
        return m;
    }

    @Override
    public DownloadTrack convert() {
        // Builds a fresh DownloadTrack on each call; changing it does not write back to this
        // entity.
        DownloadTrack downloadTrack = new DownloadTrack();
        downloadTrack.setContentLength(getContentLength());
        downloadTrack.setDownloadedSize(getDownloadedSize());
        downloadTrack.setDownloadPriority(getDownloadPriority());
        downloadTrack.setDownloadUrl(getDownloadUrl());
        downloadTrack.setDownloadState(getDownloadState());
        downloadTrack.setSavedFileToSdcardPath(getSavedFileToSdcardPath());
        downloadTrack.setTrackId(getTrackId());
        downloadTrack.setAlbumId(getAlbumId());
        downloadTrack.setDuration(getDuration());
        downloadTrack.setTitle(getTitle());
        downloadTrack.setEpisodeNo(getEpisodeNo());
        downloadTrack.setType(getType());
        downloadTrack.setName(getName());
        // The boolean getter here is getIsTryOut, while the domain side uses setTryOut and
        // isTryOut.
        downloadTrack.setTryOut(getIsTryOut());
        return downloadTrack;
    }


    public int getEpisodeNo() {
        return this.episodeNo;
    }

    public void setEpisodeNo(int episodeNo) {
        this.episodeNo = episodeNo;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getDownloadState() {
        return this.downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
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

    public int getDownloadPriority() {
        return this.downloadPriority;
    }

    public void setDownloadPriority(int downloadPriority) {
        this.downloadPriority = downloadPriority;
    }

    public long getDownloadedSize() {
        return this.downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getContentLength() {
        return this.contentLength;
    }

    public long getTrackId() {
        return this.trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public long getAlbumId() {
        return this.albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps the Is prefix to match setIsTryOut, instead of the usual isTryOut form.
     */
    public boolean getIsTryOut() {
        return this.isTryOut;
    }

    public void setIsTryOut(boolean isTryOut) {
        this.isTryOut = isTryOut;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }
}
