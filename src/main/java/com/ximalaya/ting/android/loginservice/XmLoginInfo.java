/*
 * A holder with two public, mutable slots, filled by whichever login path ran: normalLoginInfo for
 * typed credentials and authInfo for a third-party answer. Both start null, so readers must check
 * which one is set. The nested types differ in mutability. NormalLoginInfo is fixed at
 * construction. InputLoginInfo fixes the typed name and pass but lets encryptedName be set later.
 * AuthInfo is a fully settable bean.
 */
package com.ximalaya.ting.android.loginservice;

/**
 * What a login method produced: the typed credentials, or a third-party authorization.
 */
public class XmLoginInfo {

    public NormalLoginInfo normalLoginInfo;

    public AuthInfo authInfo;

    /**
     * Name and password or code as sent to the passport.
     */
    public static class NormalLoginInfo {

        private final String name;

        private final String pass;

        public NormalLoginInfo(String name, String pass) {
            this.name = name;
            this.pass = pass;
        }

        public String getName() {
            return name;
        }

        public String getPass() {
            return pass;
        }
    }

    /**
     * What the user typed; encryptedName is a mobile number that is already encrypted.
     */
    public static class InputLoginInfo {

        private final String name;

        private final String pass;

        /**
         * Null until setEncryptedName is called; getName still returns the typed text either way.
         */
        private String encryptedName;

        public InputLoginInfo(String name, String pass) {
            this.name = name;
            this.pass = pass;
        }

        public String getName() {
            return name;
        }

        public String getPass() {
            return pass;
        }

        public String getEncryptedName() {
            return encryptedName;
        }

        public void setEncryptedName(String encryptedName) {
            this.encryptedName = encryptedName;
        }
    }

    /**
     * A third-party platform's answer: an authorization code, or the tokens.
     */
    public static class AuthInfo {

        /**
         * Every AuthInfo field starts null; an answer carrying only a code leaves the token fields
         * unset.
         */
        private String backCode;

        private String access_token;

        private String refreshToken;

        /**
         * Kept as the string received; nothing here parses it into a number or a time.
         */
        private String expires_in;

        private String openid;

        public String getBackCode() {
            return backCode;
        }

        public void setBackCode(String backCode) {
            this.backCode = backCode;
        }

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public String getExpires_in() {
            return expires_in;
        }

        public void setExpires_in(String expires_in) {
            this.expires_in = expires_in;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }
    }
}
