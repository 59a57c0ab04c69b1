/*
 * Stores a locally recorded follow-reading track and maps it to and from the domain FollowTrack.
 * id is a nullable Long, separate from the keys setId and recordId, and recordId corresponds to
 * FollowTrack's setRecordId. from copies the recording fields but not id or uploadId. convert
 * copies everything except id, so uploadId reaches the domain object only after it has been set on
 * the entity. equals compares against FollowTrack objects by those two keys.
 */
package com.ximalaya.ting.kid.data.database.model;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;

public class FollowTrackM implements Convertible<FollowTrack> {

    /**
     * Boxed so it can be null. from never sets it, so it stays null on entities built that way.
     */
    private Long id;

    private String readTitle;

    private long setId;

    private long recordId;

    /**
     * 录制时间
     */
    private long createTime;

    /**
     * 时长
     */
    private long duration;

    /**
     * 课程类型
     */
    private int setType;

    /**
     * 录音本地储存地址
     */
    private String path;

    /**
     * 课程具体是哪种课程的小类型
     */
    private int readType;

    private String coverPath;

    /**
     * Not copied by from, so it starts at 0 and has to be set with setUploadId; convert passes it
     * on.
     */
    private long uploadId;

    /**
     * Full constructor taking every column in declaration order, including id and uploadId.
     */
    public FollowTrackM(Long id, String readTitle, long setId, long recordId,
            long createTime, long duration, int setType, String path, int readType,
            String coverPath, long uploadId) {
        this.id = id;
        this.readTitle = readTitle;
        this.setId = setId;
        this.recordId = recordId;
        this.createTime = createTime;
        this.duration = duration;
        this.setType = setType;
        this.path = path;
        this.readType = readType;
        this.coverPath = coverPath;
        this.uploadId = uploadId;
    }

    public FollowTrackM() {
    }


    @Override
    public FollowTrack convert() {
        FollowTrack followTrack = new FollowTrack();
        followTrack.setSetId(setId);
        // recordId maps to the domain's setRecordId. The names differ, but the same value is
        // carried in both directions.
        followTrack.setSetRecordId(recordId);
        followTrack.setReadTitle(readTitle);
        followTrack.setDuration(duration);
        followTrack.setSetType(setType);
        followTrack.setCreateTime(createTime);
        followTrack.setPath(path);
        followTrack.setReadType(readType);
        followTrack.setCoverPath(coverPath);
        followTrack.setUploadId(uploadId);
        return followTrack;
    }

    public static FollowTrackM from(FollowTrack track) {
        FollowTrackM followTrackM = new FollowTrackM();
        followTrackM.setCreateTime(track.getCreateTime());
        followTrackM.setReadTitle(track.getReadTitle());
        followTrackM.setRecordId(track.getSetRecordId());
        followTrackM.setSetId(track.getSetId());
        followTrackM.setSetType(track.getSetType());
        followTrackM.setDuration(track.getDuration());
        followTrackM.setPath(track.getPath());
        followTrackM.setReadType(track.getReadType());
        followTrackM.setCoverPath(track.getCoverPath());
        return followTrackM;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (!(o instanceof FollowTrack))
            return false;
        FollowTrack track = (FollowTrack) o;
        // Checks the argument as a FollowTrack and ignores every field but the two keys. For
        // example, recordId 7 and setId 3 match a FollowTrack with setRecordId 7 and setId 3,
        // whatever its title, path or duration.
        return track.getSetRecordId() == recordId
                && track.getSetId() == setId ;
    }

    public int getReadType() {
        return this.readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * The parameter name differs, but it sets path, the local storage path of the recording.
     */
    public void setPath(String downloadTrackPath) {
        this.path = downloadTrackPath;
    }

    public String getReadTitle() {
        return this.readTitle;
    }

    public void setReadTitle(String readTitle) {
        this.readTitle = readTitle;
    }

    public long getSetId() {
        return this.setId;
    }

    public void setSetId(long setId) {
        this.setId = setId;
    }

    public long getRecordId() {
        return this.recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getSetType() {
        return this.setType;
    }

    public void setSetType(int setType) {
        this.setType = setType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public String getCoverPath() {
        return this.coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public long getUploadId() {
        return this.uploadId;
    }

    public void setUploadId(long uploadId) {
        this.uploadId = uploadId;
    }
}
