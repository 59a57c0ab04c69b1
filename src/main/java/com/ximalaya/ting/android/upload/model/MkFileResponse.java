/*
 * Read-only answer to the make-file step: a numeric ret with its message, the url of the made
 * file, and the processing result as CallbackData.
 */
package com.ximalaya.ting.android.upload.model;
/**
 * Answer to making a file from its blocks.
 */
public class MkFileResponse {
    private int ret;
    private String msg;
    private String fileUrl;
    private CallbackData callbackData;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public CallbackData getCallbackData() {
        return callbackData;
    }
}
