/*
 * Receives both oneKeyLogin callbacks: prepared with request parameters or failed, and login
 * success or failure.
 */
package com.ximalaya.ting.android.quicklogin;

public interface LoginListener {
    void onSuccess();
    void onFailure(int code, String msg);
    void onPrepared(RequestParamsProvider provider);
    void onPreparedFailure(int code, String msg);
}
