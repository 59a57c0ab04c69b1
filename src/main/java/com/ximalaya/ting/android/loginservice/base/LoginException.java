/*
 * Carries an int code beside the message; the code is fixed at construction and read with getCode.
 */
package com.ximalaya.ting.android.loginservice.base;

/**
 * A failed login request, with the code reported to the callback.
 */
public class LoginException extends Exception {

    private final int code;

    public LoginException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
