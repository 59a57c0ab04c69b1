/*
 * Read-only answer to merging a multipart upload: a numeric upload id, a file url and nested media
 * facts whose only value is a float duration.
 */
package com.ximalaya.ting.android.upload.model;
/**
 * Answer to merging a multipart upload.
 */
public class MkFileResponseNew {
    private long uploadId;
    private String freeFileUrl;
    private MetaInfo metaInfo;

    public long getUploadId() {
        return uploadId;
    }

    public String getFreeFileUrl() {
        return freeFileUrl;
    }

    public MetaInfo getMetaInfo() {
        return metaInfo;
    }

    /**
     * Media facts of the merged file.
     */
    public static class MetaInfo {

        private float duration;

        public float getDuration() {
            return duration;
        }
    }
}
