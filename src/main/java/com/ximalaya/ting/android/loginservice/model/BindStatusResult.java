/*
 * Extends LoginResult with a list of BindStatus entries, each holding a platform name and the
 * nickname there. The list and the entry fields are public and start null, so an answer without
 * them gives null, not an empty list.
 */
package com.ximalaya.ting.android.loginservice.model;

import com.ximalaya.ting.android.loginservice.LoginResult;

import java.util.List;

/**
 * The third-party accounts bound to the signed-in user.
 */
public class BindStatusResult extends LoginResult {

    public List<BindStatus> bindStatuses;

    public List<BindStatus> getBindStatuses() {
        return bindStatuses;
    }

    /**
     * One bound platform, such as "weixin", with the nickname there.
     */
    public static class BindStatus {

        public String thirdpartyName;

        public String nickname;

        public String getThirdpartyName() {
            return thirdpartyName;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
