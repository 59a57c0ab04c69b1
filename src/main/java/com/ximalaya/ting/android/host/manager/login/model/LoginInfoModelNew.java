/*
 * Data holder for a login answer. Only ret and msg have setters; the other fields have getters
 * only and keep their defaults (0, false or null) unless something fills them by field access.
 */
package com.ximalaya.ting.android.host.manager.login.model;

/**
 * The passport's answer to a login: the account's token and uid, or a ret asking for a next step.
 */
public class LoginInfoModelNew {

    private int ret;

    private String msg;

    private String token;

    /**
     * A long; reads 0 when the answer did not fill it.
     */
    private long uid;

    private String mobileMask;

    private String mobileCipher;

    private String bizKey;

    private boolean toSetPwd;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public long getUid() {
        return uid;
    }

    public String getMobileMask() {
        return mobileMask;
    }

    public String getMobileCipher() {
        return mobileCipher;
    }

    public String getBizKey() {
        return bizKey;
    }

    public boolean getToSetPwd() {
        return toSetPwd;
    }
}
