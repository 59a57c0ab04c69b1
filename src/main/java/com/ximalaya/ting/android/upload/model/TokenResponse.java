/*
 * Read-only fields with getters only: ret and msg describe the outcome, while token and
 * uploadDomain carry the answer's payload.
 */
package com.ximalaya.ting.android.upload.model;
/**
 * Upload server answer to a token request: the token and the host that takes the blocks.
 */
public class TokenResponse {
    private int ret;
    private String msg;
    private String token;
    private String uploadDomain;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    public String getUploadDomain() {
        return uploadDomain;
    }
}
