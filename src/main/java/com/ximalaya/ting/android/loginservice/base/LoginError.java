/*
 * Carries an integer error code and a message for a failed login; the no-argument constructor
 * leaves the code 0 and the message null.
 */
package com.ximalaya.ting.android.loginservice.base;

public class LoginError {
    private int code;
    private String message;

    public LoginError() {
    }

    public LoginError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
