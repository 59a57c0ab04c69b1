/*
 * A plain bean with a settable numeric ret code and message; other answers extend it with their
 * own fields.
 */
package com.ximalaya.ting.android.loginservice;

/**
 * The passport's answer to a request without data, such as sending a verification code.
 */
public class LoginResult {

    private int ret;

    private String msg;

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
}
