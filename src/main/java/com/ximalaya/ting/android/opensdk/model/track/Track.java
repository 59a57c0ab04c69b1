/*
 * Describes a playable track and the rules that decide whether it may play and be kept in history.
 * Most fields are plain bean data. canPlayTrack derives its answer from three flags,
 * needSaveHistory from kind, and updateBaseInfoByTrack merges a freshly fetched copy into this
 * track and then sets updateStatus. Equality still comes only from PlayableModel's kind and id, so
 * a merged track stays equal to its entry in a play list.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

/** A sound the player can play: its title, cover, play urls of each quality and its rights. */
public class Track extends PlayableModel {

    private long uid;
    private String trackTitle;
    private String coverUrlMiddle;
    private String downloadUrl;
    private String downloadedSaveFilePath;
    private String playUrl32;
    private String playUrl64;
    private String playUrl64M4a;
    private String playUrl24M4a;
    private String playPathHq;
    /**
     * A long kept apart from playPathHq; nothing checks that the two agree.
     */
    private long playHqSize;
    private String radioRate24AacUrl;
    private String radioRate64AacUrl;
    private String radioRate24TsUrl;
    private String radioRate64TsUrl;
    /**
     * All these flags start false, so a new Track fails canPlayTrack until free, authorized or
     * audition is set.
     */
    private boolean authorized;
    /**
     * Starts false and is set true by updateBaseInfoByTrack after a merge; only setUpdateStatus
     * sets it back to false.
     */
    private boolean updateStatus;
    private boolean hqNeedVip;
    private boolean antiLeech;
    private boolean video;
    private boolean audition;
    private boolean free;
    /** False for a private (paid podcast) track, whose play url the player renews on a refusal. */
    private boolean isPublic = true;
    private int type;
    private int playSource;
    private int priority;
    private int duration;
    private long lastPlayedMills;
    /**
     * announcer and album may be null, and updateBaseInfoByTrack overwrites them with the copy's
     * values, null included.
     */
    private Announcer announcer;
    private SubordinatedAlbum album;

    /**
     * Fixing kind here is what makes needSaveHistory true for a new Track, unless setKind changes
     * it later.
     */
    public Track() {
        kind = KIND_TRACK;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public void setCoverUrlMiddle(String coverUrlMiddle) {
        this.coverUrlMiddle = coverUrlMiddle;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadedSaveFilePath() {
        return downloadedSaveFilePath;
    }

    public void setDownloadedSaveFilePath(String downloadedSaveFilePath) {
        this.downloadedSaveFilePath = downloadedSaveFilePath;
    }

    public String getPlayUrl32() {
        return playUrl32;
    }

    public void setPlayUrl32(String playUrl32) {
        this.playUrl32 = playUrl32;
    }

    public String getPlayUrl64() {
        return playUrl64;
    }

    public void setPlayUrl64(String playUrl64) {
        this.playUrl64 = playUrl64;
    }

    public String getPlayUrl64M4a() {
        return playUrl64M4a;
    }

    public void setPlayUrl64M4a(String playUrl64M4a) {
        this.playUrl64M4a = playUrl64M4a;
    }

    public String getPlayUrl24M4a() {
        return playUrl24M4a;
    }

    public void setPlayUrl24M4a(String playUrl24M4a) {
        this.playUrl24M4a = playUrl24M4a;
    }

    public String getPlayPathHq() {
        return playPathHq;
    }

    public void setPlayPathHq(String playPathHq) {
        this.playPathHq = playPathHq;
    }

    public long getPlayHqSize() {
        return playHqSize;
    }

    public void setPlayHqSize(long playHqSize) {
        this.playHqSize = playHqSize;
    }

    public String getRadioRate24AacUrl() {
        return radioRate24AacUrl;
    }

    public void setRadioRate24AacUrl(String radioRate24AacUrl) {
        this.radioRate24AacUrl = radioRate24AacUrl;
    }

    public String getRadioRate64AacUrl() {
        return radioRate64AacUrl;
    }

    public void setRadioRate64AacUrl(String radioRate64AacUrl) {
        this.radioRate64AacUrl = radioRate64AacUrl;
    }

    public String getRadioRate24TsUrl() {
        return radioRate24TsUrl;
    }

    public void setRadioRate24TsUrl(String radioRate24TsUrl) {
        this.radioRate24TsUrl = radioRate24TsUrl;
    }

    public String getRadioRate64TsUrl() {
        return radioRate64TsUrl;
    }

    public void setRadioRate64TsUrl(String radioRate64TsUrl) {
        this.radioRate64TsUrl = radioRate64TsUrl;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public boolean isUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(boolean updateStatus) {
        this.updateStatus = updateStatus;
    }

    public boolean isHqNeedVip() {
        return hqNeedVip;
    }

    public void setHqNeedVip(boolean hqNeedVip) {
        this.hqNeedVip = hqNeedVip;
    }

    public boolean isAntiLeech() {
        return antiLeech;
    }

    public void setAntiLeech(boolean antiLeech) {
        this.antiLeech = antiLeech;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isAudition() {
        return audition;
    }

    public void setAudition(boolean audition) {
        this.audition = audition;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPlaySource() {
        return playSource;
    }

    public void setPlaySource(int playSource) {
        this.playSource = playSource;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getLastPlayedMills() {
        return lastPlayedMills;
    }

    public void setLastPlayedMills(long lastPlayedMills) {
        this.lastPlayedMills = lastPlayedMills;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }

    public void setAnnouncer(Announcer announcer) {
        this.announcer = announcer;
    }

    public SubordinatedAlbum getAlbum() {
        return album;
    }

    public void setAlbum(SubordinatedAlbum album) {
        this.album = album;
    }

    /** A track plays when the user may hear it: it is free, bought, or an audition. */
    public boolean canPlayTrack() {
        // Any one flag is enough: free false, authorized false and audition true still plays.
        // hqNeedVip and antiLeech play no part here.
        return free || authorized || audition;
    }

    /** Only tracks of the plain track kind keep a play position in the history. */
    public boolean needSaveHistory() {
        // Calls equals on the constant so a null kind gives false instead of throwing.
        return KIND_TRACK.equals(kind);
    }

    /** Takes over the base info of a freshly fetched copy of this track; a null copy changes nothing. */
    public void updateBaseInfoByTrack(Track track) {
        if (track == null) {
            return;
        }
        // Every field is copied unconditionally, so a null or zero in the copy overwrites this
        // track's value. Urls, download paths, ids, kind and playedDuration are left as they were,
        // so the local play state survives the refresh.
        trackTitle = track.trackTitle;
        coverUrlMiddle = track.coverUrlMiddle;
        authorized = track.authorized;
        free = track.free;
        audition = track.audition;
        hqNeedVip = track.hqNeedVip;
        antiLeech = track.antiLeech;
        duration = track.duration;
        // The references are shared with the copy, not cloned, so a later edit to either object
        // shows in both tracks.
        announcer = track.announcer;
        album = track.album;
        // Set even when every copied value was already equal, so it records that a merge happened,
        // not that something changed.
        updateStatus = true;
    }

    @Override
    public String toString() {
        // Includes only id and title, which keeps the many url and flag fields out of logs.
        return "Track{dataId=" + dataId + ", title=" + trackTitle + "}";
    }
}
