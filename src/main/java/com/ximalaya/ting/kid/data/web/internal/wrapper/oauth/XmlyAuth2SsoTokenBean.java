/*
 * Holds the token fields of the answer as strings, expiresIn included. Gson fills such fields by
 * reflection on their names, so renaming a field changes which JSON key it reads. The setters let
 * other code fill the fields by hand.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.oauth;

/**
 * The single-sign-on token of the parent platform's OAuth answer.
 */
public class XmlyAuth2SsoTokenBean {

    private String token;
    private String expiresIn;
    private String refreshToken;
    private String uid;
    private String deviceId;
    private String scope;

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
