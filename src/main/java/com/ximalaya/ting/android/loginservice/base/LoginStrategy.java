/*
 * Contract for one way of logging in. login takes an Activity and the user's input, and the
 * outcome is later reported through LoginCallback as either the resulting XmLoginInfo or a
 * LoginError.
 */
package com.ximalaya.ting.android.loginservice.base;

import android.app.Activity;

import com.ximalaya.ting.android.loginservice.XmLoginInfo;

public interface LoginStrategy {

    void login(Activity activity, XmLoginInfo.InputLoginInfo inputInfo, LoginCallback callback);

    interface LoginCallback {

        /**
         * 登录成功
         *
         * @param xmLoginInfo 登录结果
         */
        void onSuccess(XmLoginInfo xmLoginInfo);

        /**
         * 登录失败
         *
         * @param loginError 错误信息
         */
        void onError(LoginError loginError);
    }
}
