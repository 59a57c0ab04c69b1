/*
 * Base for login strategies that need a live Activity. login checks the activity, stores the
 * callback and input, then hands off to the subclass's startLogin. The subclass ends by calling
 * onLoginSuccess or onLoginError, which forward to the stored callback and then drop it.
 */
package com.ximalaya.ting.android.loginservice.loginstrategy;

import android.app.Activity;

import com.ximalaya.ting.android.loginservice.XmLoginInfo;
import com.ximalaya.ting.android.loginservice.base.LoginError;
import com.ximalaya.ting.android.loginservice.base.LoginStrategy;

/**
 * @describe 需要在Activity中使用的登录策略
 */
public abstract class ActivityLoginStrategy implements LoginStrategy {

    private LoginCallback callback;

    protected XmLoginInfo.InputLoginInfo inputInfo;

    @Override
    public void login(Activity activity, XmLoginInfo.InputLoginInfo inputLoginInfo, LoginCallback callback) {
        // When a callback is present, a null or finishing activity is reported as error code 3 and
        // login stops here.
        if (null == activity || activity.isFinishing()) {
            if (null != callback) {
                callback.onError(new LoginError(3, "activity不能为空"));
                return;
            }
        }

        // Stored before startLogin so the subclass can read inputInfo and later route its result
        // through onLoginSuccess or onLoginError.
        this.callback = callback;
        inputInfo = inputLoginInfo;
        startLogin(activity);
    }

    protected abstract void startLogin(Activity activity);

    public void onLoginSuccess(XmLoginInfo xmLoginInfo) {
        if (null != callback) {
            callback.onSuccess(xmLoginInfo);
        }

        // Clearing the callback lets each login deliver at most one result; further success or
        // error calls do nothing until login runs again.
        callback = null;
    }

    public void onLoginError(LoginError loginError) {
        if (null != callback) {
            callback.onError(loginError);
        }

        callback = null;
    }
}
