/*
 * Holds a code and a message, both set once in the constructor and read through getters; the class
 * does no checks on either value.
 */
package com.ximalaya.ting.android.shareservice.base;

/**
 * Why a share failed: 2 is cancelled by the user, 6 is invalid input or a platform error.
 */
public class ShareFailMsg {

    private final int errorCode;

    private final String errorMsg;

    public ShareFailMsg(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
