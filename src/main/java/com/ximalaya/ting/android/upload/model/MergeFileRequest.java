/*
 * Plain mutable holder for the merge request: setters store values without checks, so every field
 * stays null or 0 until it is set.
 */
package com.ximalaya.ting.android.upload.model;
/**
 * Body of the request that merges the uploaded parts, in part order.
 */
public class MergeFileRequest {
    private long fileSize;
    /**
     * One context per uploaded part; the list is stored as given, not copied, so later changes to
     * it show through.
     */
    private java.util.List<String> ctxList;
    private String fileExtName;
    private String uploadType;
    private String deviceType;
    private String fileName;
    private String appkey;
    /**
     * Same name as the multipart id returned in PutBlockResponseNew and kept in UploadFileRecord.
     */
    private String multipartId;

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public java.util.List<String> getCtxList() {
        return ctxList;
    }

    public void setCtxList(java.util.List<String> ctxList) {
        this.ctxList = ctxList;
    }

    public String getFileExtName() {
        return fileExtName;
    }

    public void setFileExtName(String fileExtName) {
        this.fileExtName = fileExtName;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getMultipartId() {
        return multipartId;
    }

    public void setMultipartId(String multipartId) {
        this.multipartId = multipartId;
    }
}
