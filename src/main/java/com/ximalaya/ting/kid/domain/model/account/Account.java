/*
 * Models the parent account as plain fields with accessors. BasicInfo carries the passport login
 * result and is built from the login Bundle by fromBundle. ThirdPartyUserInfo and YouZanUserInfo
 * are public-field holders. Java serialization writes each non-transient field's object graph and
 * throws NotSerializableException on any member that is not Serializable, which is why the nested
 * types implement it too.
 */
package com.ximalaya.ting.kid.domain.model.account;

import android.os.Bundle;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in parent account; kept by the session store, so it and its nested infos are
 * Serializable.
 */
public class Account implements Serializable {

    private long id;
    private String phone;
    private BasicInfo basicInfo;
    private boolean unicomFreeFlowAccount;
    private boolean operator;
    private boolean previewModeEnabled;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public BasicInfo getBasicInfo() {
        return basicInfo;
    }

    public void setBasicInfo(BasicInfo basicInfo) {
        this.basicInfo = basicInfo;
    }

    public boolean isUnicomFreeFlowAccount() {
        return unicomFreeFlowAccount;
    }

    public boolean isOperator() {
        return operator;
    }

    public boolean isPreviewModeEnabled() {
        return previewModeEnabled;
    }

    /**
     * Login result of the passport: uid, token, masked phone, whether a password is set, and the
     * bound third-party accounts.
     */
    public static class BasicInfo implements Serializable {
        public long uid;
        public String token;
        public String mPhone;
        public boolean setPwd;
        /**
         * fromBundle never sets this list, so it stays null after reading a bundle.
         */
        public List<ThirdPartyUserInfo> bindStatus;

        /**
         * Reads the login bundle, whose keys are the login model's field names.
         */
        public static BasicInfo fromBundle(Bundle bundle) {
            BasicInfo info = new BasicInfo();
            // A missing key gives 0 for uid and null for the strings, and a missing toSetPwd reads
            // as false, which makes setPwd true.
            info.uid = bundle.getLong("uid");
            info.token = bundle.getString("token");
            info.mPhone = bundle.getString("mobileMask");
            // The bundle tells whether a password still has to be set, so the flag is inverted:
            // toSetPwd true gives setPwd false.
            info.setPwd = !bundle.getBoolean("toSetPwd");
            return info;
        }
    }

    public static class ThirdPartyUserInfo implements Serializable {
        public int thirdpartyId;
        public String thirdpartyName;
        public String thirdpartyNickname;
    }

    public static class YouZanUserInfo implements Serializable {
        public String thirdPartyOpenId;
        public String cookieKey;
        public String cookieValue;
    }
}
