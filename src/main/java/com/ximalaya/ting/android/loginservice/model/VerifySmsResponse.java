/*
 * Extends LoginResult with one settable string field, which is null until set.
 */
package com.ximalaya.ting.android.loginservice.model;

import com.ximalaya.ting.android.loginservice.LoginResult;

/**
 * Answer to an SMS code check; bizKey is the key the following login sends as smsKey.
 */
public class VerifySmsResponse extends LoginResult {

    private String bizKey;

    public String getBizKey() {
        return bizKey;
    }

    public void setBizKey(String bizKey) {
        this.bizKey = bizKey;
    }
}
