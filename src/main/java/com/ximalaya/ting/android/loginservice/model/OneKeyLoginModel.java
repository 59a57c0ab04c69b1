/*
 * Adds a mobile number and a key to the ret and msg of LoginResult; both are read-only here and
 * start null.
 */
package com.ximalaya.ting.android.loginservice.model;

import com.ximalaya.ting.android.loginservice.LoginResult;

/**
 * Answer to the carrier token exchange: the number and the key to log in with.
 */
public class OneKeyLoginModel extends LoginResult {

    private String mobile;

    private String key;

    public String getMobile() {
        return mobile;
    }

    public String getKey() {
        return key;
    }
}
