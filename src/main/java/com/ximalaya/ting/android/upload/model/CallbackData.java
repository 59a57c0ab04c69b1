/*
 * Read-only processing result for an uploaded file: a numeric file id plus a nested object whose
 * only value is a float duration.
 */
package com.ximalaya.ting.android.upload.model;
/**
 * Result of the server side processing of an uploaded file.
 */
public class CallbackData {
    private long fileId;
    private ProcessResult processResult;

    public long getFileId() {
        return fileId;
    }

    public ProcessResult getProcessResult() {
        return processResult;
    }

    /**
     * What processing found out about the file, such as an audio duration in seconds.
     */
    public static class ProcessResult {

        /**
         * A float, so fractional seconds such as 12.5 survive.
         */
        private float duration;

        public float getDuration() {
            return duration;
        }
    }
}
