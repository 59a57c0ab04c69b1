/*
 * A read-only bean whose code starts at -1, so an answer that never fills the code reads as
 * something other than 0.
 */
package com.ximalaya.ting.android.loginservice.bindstrategy;

/**
 * Answer to a third-party authorization: code 0 carries the key that fetches the login info.
 */
public class AuthorizationInfo {

    private int code = -1;

    private String key;

    private String msg;

    public int getCode() {
        return code;
    }

    public String getKey() {
        return key;
    }

    public String getMsg() {
        return msg;
    }
}
