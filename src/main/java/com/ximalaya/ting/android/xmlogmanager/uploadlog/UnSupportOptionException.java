/*
 * An unchecked exception that carries a numeric code beside its message, which callers read back
 * with getCode.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

/**
 * A log setting the server cannot take (code 5: invalid app id or device id).
 */
public class UnSupportOptionException extends RuntimeException {
    private final int code;

    public UnSupportOptionException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
