/*
 * Holds one recorded practice clip for upload: the audio file path, the text read and its titles,
 * set and record ids, playback and transcoding status, upload progress, and any score or
 * wrong-word result. It extends ToUploadObject, and initUploadItems turns the path into a single
 * audio UploadItem for the inherited upload list, so path must be set before that call. The
 * creation time is stamped in the constructor and drives both the newest-first order of compareTo
 * and the fallback identity check in equals. Wrong-word indices live in a WrongWordList that is
 * created lazily and reached through the list accessors.
 */
package com.ximalaya.ting.kid.domain.model.upload;

import com.ximalaya.ting.android.upload.common.UploadType;
import com.ximalaya.ting.android.upload.model.ToUploadObject;
import com.ximalaya.ting.android.upload.model.UploadItem;

import java.io.Serializable;
import java.util.List;

public class FollowTrack extends ToUploadObject implements Serializable, Comparable<FollowTrack> {

    public static final int STATE_TRANS_INIT = 0;
    public static final int STATE_TRANS_ING = 1;
    public static final int STATE_TRANS_SUCCESS = 2;
    public static final int STATE_TRANS_FAIL = 3;

    /**
     * uploadState starts at 0, which is the value of STATE_WAITING_UPLOAD, so a new track counts
     * as waiting until setUploadState changes it.
     */
    public static final int STATE_WAITING_UPLOAD = 0;
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_UPLOAD_FAIL = 2;

    public static final int WRONG_WORD_THRESHOLD = 50; //阈值

    // 练习音频类型
    public static final int TYPE_READ = 1;
    public static final int TYPE_RECITE = 2;
    public static final int TYPE_MIX = 3;


    /**
     * Same string value as the last argument passed to UploadItem in initUploadItems.
     */
    public static final String CALLER_TYPE_XXM = "xxm";

    /**
     * A recordId of 0 counts as unassigned in equals, which then falls back to comparing
     * setRecordId and createTime.
     */
    private long recordId;

    private int setType = TYPE_READ;

    private String path;
    /**
     * Milliseconds from System.currentTimeMillis taken in the constructor, unless setCreateTime
     * replaces it.
     */
    private long createTime;
    private long duration;
    private long setId;
    private long setRecordId;

    private String readTitle;
    private String author;
    private String readText;
    private String title;
    private int readType;
    private int playPosition; //播放的位置
    private long readSetId;
    private long readRecordId;
    private String coverPath;
    private int playCount;
    private String playPath;
    private int audioTransCodeStatus;   // 音频转码状态
    private long uploadId;
    private boolean fromAlbumRecord;
    private ScoreInfo scoreInfo;

    private int uploadState;
    private int uploadProgress;

    // 0-跳过voice测试，1-voice测试
    private int gradeType;

    /**
     * Stays null until setWrongList or setWrongWord assigns it, and getWrongList then returns null
     * rather than an empty list.
     */
    private WrongWordList wrongWord;

    private long relatedTrackId;  //跟读音频关联的TrackId

    private int practiceType;

    /**
     * Because createTime is stamped here, two tracks built in the same millisecond with no
     * recordId and equal setRecordId compare equal.
     */
    public FollowTrack() {
        setCreateTime(System.currentTimeMillis());
    }

    public int getSetType() {
        return setType;
    }


    /**
     * Replacing createTime moves the track in compareTo ordering and changes the fallback match in
     * equals.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSetId() {
        return setId;
    }

    public long getSetRecordId() {
        return setRecordId;
    }

    public String getPath() {
        return path;
    }

    public void setSetId(long setId) {
        this.setId = setId;
    }

    public void setSetRecordId(long setRecordId) {
        this.setRecordId = setRecordId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getReadTitle() {
        return readTitle;
    }

    public void setReadTitle(String readTitle) {
        this.readTitle = readTitle;
    }

    public void setSetType(int setType) {
        this.setType = setType;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getReadText() {
        return readText;
    }

    public void setReadText(String readText) {
        this.readText = readText;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public long getReadRecordId() {
        return readRecordId;
    }

    public void setReadRecordId(long readRecordId) {
        this.readRecordId = readRecordId;
    }

    public long getReadSetId() {
        return readSetId;
    }

    public void setReadSetId(long readSetId) {
        this.readSetId = readSetId;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getAudioTransCodeStatus() {
        return audioTransCodeStatus;
    }

    public void setAudioTransCodeStatus(int audioTransCodeStatus) {
        this.audioTransCodeStatus = audioTransCodeStatus;
    }

    public String getPlayPath() {
        return playPath;
    }

    public void setPlayPath(String playPath) {
        this.playPath = playPath;
    }

    public long getUploadId() {
        return uploadId;
    }

    public void setUploadId(long uploadId) {
        this.uploadId = uploadId;
    }

    /**
     * gradeType 0 means the voice test is skipped; any value other than 0 or 1 makes both this and
     * isCnVoiceTest return false.
     */
    public boolean isSkipVoiceTest() {
        return gradeType == 0;
    }

    public boolean isCnVoiceTest() {
        return gradeType == 1;
    }

    public void setGradeType(int gradeType) {
        this.gradeType = gradeType;
    }

    public int getGradeType() {
        return gradeType;
    }

    public List<Integer> getWrongList() {
        if (wrongWord == null) return null;
        return this.wrongWord.getWrongWords();
    }

    /**
     * Creates the holder on first use; the holder stores a copy, so later changes to wrongList are
     * not seen, and a null list is rejected by the ArrayList copy constructor.
     */
    public void setWrongList(List<Integer> wrongList) {
        if (wrongWord == null) wrongWord = new WrongWordList();
        wrongWord.setWrongWords(wrongList);
    }

    public WrongWordList getWrongWord() {
        return wrongWord;
    }

    /**
     * Replaces the holder as given, without copying; passing null makes getWrongList return null
     * again.
     */
    public void setWrongWord(WrongWordList wrongWord) {
        this.wrongWord = wrongWord;
    }

    public int getPracticeType() {
        return practiceType;
    }

    public void setPracticeType(int practiceType) {
        this.practiceType = practiceType;
    }

    /**
     * Because the check uses instanceof, an instance of a FollowTrack subclass can also match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof FollowTrack)) return false;
        FollowTrack record = (FollowTrack) obj;
        // Worked case: recordIds 7 and 7 match and 7 and 8 do not, but 7 and 0 fall through, so
        // equality then needs both setRecordId and createTime to be equal.
        if (recordId != 0 && record.getRecordId() != 0) return recordId == record.getRecordId();
        return setRecordId == record.getSetRecordId()
                && createTime == record.getCreateTime();
    }

    /**
     * The path must already be set, since the item points at that file; each call builds a new
     * item and hands it to the inherited addUploadItem.
     */
    public void initUploadItems() {
        UploadItem item = new UploadItem(
                path, UploadType.audio.getName(), "audioId", "xxm");
        addUploadItem(item);
    }

    /**
     * The arguments to Long.compare are swapped to sort newest first: with this.createTime 200 and
     * another 100, Long.compare(100, 200) is negative, so this sorts earlier.
     */
    @Override
    public int compareTo(FollowTrack another) {
        // 按创建时间倒序
        return Long.compare(another.createTime, this.createTime);
    }

    public void setFromAlbumRecord(boolean fromAlbumRecord) {
        this.fromAlbumRecord = fromAlbumRecord;
    }

    public boolean getFromAlbumRecord() {
        return fromAlbumRecord;
    }

    public ScoreInfo getScoreInfo() {
        return scoreInfo;
    }

    public void setScoreInfo(ScoreInfo scoreInfo) {
        this.scoreInfo = scoreInfo;
    }

    public long getRelatedTrackId() {
        return relatedTrackId;
    }

    public void setRelatedTrackId(long relatedTrackId) {
        this.relatedTrackId = relatedTrackId;
    }
}
