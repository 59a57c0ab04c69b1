/*
 * Reports how OneKeyLoginHelper.preLogin ended: success, or a failure code with its message.
 */
package com.ximalaya.ting.android.quicklogin;

public interface LoginCallback {
    void onSuccess();
    void onFailure(int code, String msg);
}
