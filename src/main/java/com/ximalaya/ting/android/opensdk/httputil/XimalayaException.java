/*
 * Keeps the int code and the message, which is also the exception's own message; BaseBuilder
 * throws it with code 1001 for an unreadable url.
 */
package com.ximalaya.ting.android.opensdk.httputil;

/** A request that could not be built or sent: an error code and its message. */
public class XimalayaException extends Exception {
    private final int errorCode;
    private final String errorMessage;

    public XimalayaException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
