/*
 * Describes one file in an upload batch: its local path, upload type and submit key, plus the
 * results recorded after upload (server id, file URL, duration). The two full constructors build a
 * unique key from path and type. They also derive a caller-prefixed type name, mapping a set of
 * picture types onto the single picture type. The file size is read from disk on each call rather
 * than stored. The one-argument constructor sets only the path, so the key and both type names
 * stay null.
 */
package com.ximalaya.ting.android.upload.model;

import android.text.TextUtils;

import com.ximalaya.ting.android.upload.common.UploadType;

import java.io.File;

public class UploadItem {
    private String uploadKey;//filePath_uploadType 作唯一 key
    private String filePath;
    private String uploadType;
    private String callerType;
    private String callerTypeNew;
    private String uploadTypeNew;
    private String fileUrl;
    /**
     * 0 means no id has been assigned yet; ToUploadObject treats any non-zero id as uploaded.
     */
    private long uploadId;
    private String submitKey;

    private float duration;


    /**
     * The caller type defaults to "ting", giving callerTypeNew "tingAndroid". The key for path
     * "/tmp/a.mp3" with type "foo" is "/tmp/a.mp3_foo".
     */
    public UploadItem(String filePath, String uploadType, String submitKey) {
        super();
        this.filePath = filePath;
        this.uploadType = uploadType;
        this.submitKey = submitKey;
        this.uploadKey = filePath + "_" + uploadType;
        this.callerType = "ting";
        this.callerTypeNew = this.callerType + "Android";
        setUploadTypeNew(uploadType, callerTypeNew);
    }

    public UploadItem(String filePath, String uploadType, String submitKey,String callerType) {
        super();
        this.filePath = filePath;
        this.uploadType = uploadType;
        this.submitKey = submitKey;
        this.uploadKey = filePath + "_" + uploadType;
        // A null or empty caller type falls back to "ting"; "live" would give callerTypeNew
        // "liveAndroid".
        this.callerType = TextUtils.isEmpty(callerType) ? "ting" : callerType;
        this.callerTypeNew = this.callerType + "Android";
        setUploadTypeNew(uploadType, callerTypeNew);
    }

    /**
     * Leaves uploadKey, uploadType and uploadTypeNew null, and callerType is never set.
     */
    public UploadItem(String filePath) {
        super();
        this.filePath = filePath;
    }

    public String getUploadKey() {
        return uploadKey;
    }

    public void setUploadKey(String uploadKey) {
        this.uploadKey = uploadKey;
    }

    public long getUploadId() {
        return uploadId;
    }

    public void setUploadId(long uploadId) {
        this.uploadId = uploadId;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Changing the path or the type later does not rebuild uploadKey or uploadTypeNew, which keep
     * the values computed at construction.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns 0 for an empty path or a missing file. Because the length is read on every call, the
     * value changes if the file on disk changes.
     */
    public long getFileSize() {
        if (TextUtils.isEmpty(filePath))
            return 0;
        File file = new File(filePath);
        if(file.exists()) {
            return file.length();
        }
        return 0;
    }

    /**
     * Picture-family types collapse to the picture type name, and the two dubshow types map to
     * fixed names. Any other value, null included, is returned unchanged.
     */
    private String convertPicName(String uploadType){
        if(isPicName(uploadType)){
            uploadType = UploadType.pictrue.getName();
        }else if(UploadType.dubshowCover.getName().equals(uploadType)){
            uploadType = "newDubCover";
        }else if(UploadType.dubshowImage.getName().equals(uploadType)){
            uploadType = "newDubImage";
        }
        return uploadType;
    }

    /**
     * Null or empty input is not a picture type.
     */
    private boolean isPicName(String uploadType){
        if(TextUtils.isEmpty(uploadType)){
            return false;
        }

        if(UploadType.header.getName().equals(uploadType)
                || UploadType.album.getName().equals(uploadType)
                || UploadType.cover.getName().equals(uploadType)
                || UploadType.chaos.getName().equals(uploadType)
                || UploadType.photoAlbum.getName().equals(uploadType)
                || UploadType.pictrue.getName().equals(uploadType)
                || UploadType.defaultPicture.getName().equals(uploadType)
                || UploadType.liveChat.getName().equals(uploadType)
                || UploadType.liveCover.getName().equals(uploadType)
                || UploadType.communityArticle.getName().equals(uploadType)
                || UploadType.audioCommentsDoc.getName().equals(uploadType)){
            return true;
        }
        return false;
    }


    /**
     * Empty or null types are stored as they are because substring(0, 1) would fail on an empty
     * string. Otherwise the first letter is capitalised and the caller name is prefixed:
     * "tingAndroid" with "newDubCover" gives "tingAndroidNewDubCover".
     */
    private void setUploadTypeNew(String uploadType, String callerTypeNew) {
        uploadType = convertPicName(uploadType);
        if (TextUtils.isEmpty(uploadType)) {
            setUploadTypeNew(uploadType);
        } else {
            String head = uploadType.substring(0, 1).toUpperCase();
            String tail = uploadType.substring(1);
            setUploadTypeNew(callerTypeNew + head + tail);
        }
    }

    /**
     * The public overload stores its argument as given, with no mapping or prefix.
     */
    public void setUploadTypeNew(String uploadType) {
        this.uploadTypeNew = uploadType;
    }

    public String getUploadTypeNew() {
        return uploadTypeNew;
    }


    public String getUploadType() {
        return uploadType;
    }


    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }


    public String getFileUrl() {
        return fileUrl;
    }


    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }


    public String getSubmitKey() {
        return submitKey;
    }


    public void setSubmitKey(String submitKey) {
        this.submitKey = submitKey;
    }

    public String getCallerType() {
        return callerType;
    }

    public void setCallerType(String callerType) {
        this.callerType = callerType;
    }

    public String getCallerTypeNew() {
        return callerTypeNew;
    }

    public void setCallerTypeNew(String callerTypeNew) {
        this.callerTypeNew = callerTypeNew;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

}
