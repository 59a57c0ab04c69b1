/*
 * Mutable per-file resume state: the constructor fixes the path and captures the size and a
 * timestamp, then setters record progress (offset and block contexts), the servers holding the
 * blocks, the multipart and trace ids, the api type and the token answer. Fields that are never
 * set stay 0 or null.
 */
package com.ximalaya.ting.android.upload.model;
import java.io.File;

/**
 * Resume record of one file: how far it got, the block contexts so far and the server that holds them.
 */
public class UploadFileRecord {
    private long offset;
    private long modifyTime;
    private long size;
    private String[] contexts;
    private String serverIp;
    private String cdnIp;
    private String multipartId;
    private String traceId;
    private int lastUploadApiType;
    private TokenResponse tokenResponse;
    private String path;

    /**
     * modifyTime is taken from the clock when the record is created, not from the file's
     * last-modified time; size comes from file.length(), which is 0 for a missing file.
     */
    public UploadFileRecord(File file) {
        this.path = file.getAbsolutePath();
        this.size = file.length();
        this.modifyTime = System.currentTimeMillis();
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Returns the stored array itself, so writing into it changes the record.
     */
    public String[] getContexts() {
        return contexts;
    }

    public void setContexts(String[] contexts) {
        this.contexts = contexts;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getCdnIp() {
        return cdnIp;
    }

    public void setCdnIp(String cdnIp) {
        this.cdnIp = cdnIp;
    }

    public String getMultipartId() {
        return multipartId;
    }

    public void setMultipartId(String multipartId) {
        this.multipartId = multipartId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public int getLastUploadApiType() {
        return lastUploadApiType;
    }

    public void setLastUploadApiType(int lastUploadApiType) {
        this.lastUploadApiType = lastUploadApiType;
    }

    public TokenResponse getTokenResponse() {
        return tokenResponse;
    }

    public void setTokenResponse(TokenResponse tokenResponse) {
        this.tokenResponse = tokenResponse;
    }

    /**
     * The only field without a setter: the path is fixed at construction.
     */
    public String getPath() {
        return path;
    }
}
