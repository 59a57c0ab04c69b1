/*
 * Immutable: code and message are fixed at construction, and any nonzero code means the apis were
 * not authorized.
 */
package com.ximalaya.ting.android.hybridview.model;

/**
 * Answer of an api authorization request; code 0 means authorized.
 */
public class AuthorizedResult {
    private final int code;
    private final String msg;

    public AuthorizedResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
