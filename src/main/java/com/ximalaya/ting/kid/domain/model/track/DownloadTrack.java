/*
 * Holds one downloadable audio track. It combines identity and catalogue data copied from a Track
 * with mutable download bookkeeping: URL, saved path, byte counts, state and priority. Download
 * state and priority are volatile so a write on one thread is visible to reads on another, and the
 * other fields carry no such guarantee. Progress is derived from downloadedSize and contentLength,
 * equality depends on trackId alone, and the natural ordering sorts by episodeNo. A static helper
 * pulls the DownloadTrack instances out of a mixed Marker list.
 */
package com.ximalaya.ting.kid.domain.model.track;

import com.ximalaya.marker.Marker;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadTrack implements Marker, Serializable,Comparable<DownloadTrack> {

    /**
     * Sentinel for downloadState meaning no download state has been recorded; every new instance
     * starts with it.
     */
    public static final int NOT_DOWNLOAD = -1;

    private long trackId;
    private long albumId;
    private int episodeNo;
    private String name;
    private String title;
    private int type;
    private long duration;
    private long downloadedSize;
    private long contentLength;
    private boolean isTryOut;
    /**
     * Defaults to 1, so a new instance reports on-shelf until setStatus changes it; isOutOfShelf
     * reacts only to 0.
     */
    private int status = 1; // 是否下架 1 = on-shelf  0 = off-shelf
    private String downloadUrl;
    private String savedFileToSdcardPath;
    private int no;
    private AlbumDetail albumDetail;

    /**
     * Volatile so a write from one thread is seen by reads on another without locking; it does not
     * make compound read-then-write updates atomic.
     */
    private volatile int downloadState = NOT_DOWNLOAD;
    private volatile int downloadPriority;
    private boolean isDel;

    public DownloadTrack() {
    }

    /**
     * Copies id, album, episode, type, name, size, duration and the sample flag from the Track,
     * with the int totalLength and duration widened to long. Title, status, URL, paths and
     * download fields keep their defaults, so status stays 1 and downloadState stays NOT_DOWNLOAD.
     */
    public DownloadTrack(Track track) {
        this.trackId = track.id;
        this.albumId = track.albumId;
        this.episodeNo = track.episodeNo;
        this.type = track.type;
        this.name = track.name;
        this.contentLength = track.totalLength;
        this.duration = track.duration;
        this.isTryOut = track.isSample;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns this so calls can be chained; only some setters here do so, and the others return
     * void.
     */
    public DownloadTrack setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Same convention as Track.isVip: type 1 marks VIP and any other value does not.
     */
    public boolean isVip() {
        return type == 1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getAlbumId() {
        return albumId;
    }

    public DownloadTrack setAlbumId(long albumId) {
        this.albumId = albumId;
        return this;
    }

    public long getTrackId() {
        return trackId;
    }

    public DownloadTrack setTrackId(long trackId) {
        this.trackId = trackId;
        return this;
    }

    public int getDownloadState() {
        return downloadState;
    }

    /**
     * Only state 2 counts as downloaded; NOT_DOWNLOAD and any other value return false.
     */
    public boolean hasDownloaded() {
        return downloadState == 2;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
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

    /**
     * Computes the percentage in double arithmetic and truncates it: 512 of 2048 bytes gives 0.25
     * * 100 = 25. With contentLength 0 the division yields Infinity, which casts to
     * Integer.MAX_VALUE, or NaN when downloadedSize is also 0, which casts to 0.
     */
    public int getDownloadProgress() {
        return (int) (getDownloadedSize() * 1.0 / getContentLength() * 100);
    }

    public int getDownloadPriority() {
        return downloadPriority;
    }

    public void setDownloadPriority(int downloadPriority) {
        this.downloadPriority = downloadPriority;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getContentLength() {
        return contentLength;
    }

    public AlbumDetail getAlbumDetail() {
        return albumDetail;
    }

    public DownloadTrack setAlbumDetail(AlbumDetail albumDetail) {
        this.albumDetail = albumDetail;
        return this;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public int getEpisodeNo() {
        return episodeNo;
    }

    public void setEpisodeNo(int episodeNo) {
        this.episodeNo = episodeNo;
    }

    public int getType() {
        return type;
    }

    public DownloadTrack setType(int type) {
        this.type = type;
        return this;
    }

    public DownloadTrack setTryOut(boolean isTryOut) {
        this.isTryOut = isTryOut;
        return this;
    }

    public boolean isTryOut() {
        return isTryOut;
    }

    public boolean isDel() {
        return isDel;
    }

    public void setDel(boolean del) {
        isDel = del;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only status 0 counts as off-shelf; any other value, including the default 1, does not.
     */
    public boolean isOutOfShelf() {
        return status == 0;
    }

    public DownloadTrack setStatus(int status) {
        this.status = status;
        return this;
    }

    /**
     * Two instances are equal whenever their trackIds match, regardless of download state or any
     * other field.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (!(obj instanceof DownloadTrack))
            return false;

        if (((DownloadTrack) obj).getTrackId() == trackId) {
            return true;
        }

        return false;
    }

    /**
     * Keeps only the elements that are DownloadTrack instances, in their original order. Other
     * Marker types and null elements are skipped, and a null list throws NullPointerException when
     * the loop starts.
     */
    public static List<DownloadTrack> convertIModels(List<Marker> models) {
        List<DownloadTrack> tracks = new ArrayList<>();
        for (Marker model : models) {
            if (model instanceof DownloadTrack) {
                tracks.add((DownloadTrack) model);
            }
        }
        return tracks;
    }

    public DownloadTrack setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Orders by episodeNo ascending: episode 3 against episode 5 returns -2, so episode 3 sorts
     * first. Equal episode numbers compare as 0 even when the trackIds differ.
     */
    @Override
    public int compareTo(DownloadTrack another) {
        return this.episodeNo - another.episodeNo;
    }
}
