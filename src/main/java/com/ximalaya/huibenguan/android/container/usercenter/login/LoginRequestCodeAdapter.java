/*
 * Base LoginListener whose callbacks mostly just write a log line under one shared tag. Two
 * callbacks also show the user a message. onLoginWithParams toasts the model's own message and
 * then the already-bound string. onRegisterSuccess shows the reset-password string. Both pass a
 * string resource id to showMessageRes, which each concrete subclass must implement, so display
 * stays in the subclass while the choice of message stays here.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login;

import com.talreto.common.android.lib.util.UtilToast;
import com.ximalaya.huibenguan.android.R;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.LoginListener;
import com.ximalaya.ting.android.loginservice.parser.ResponseParser;
import com.ximalaya.ting.android.loginservice.base.LoginCallbackBase;
import com.ximalaya.ting.android.loginservice.base.LoginRequester;
import com.ximalaya.ting.kid.baseutils.Logger2;

import java.util.Map;

public abstract class LoginRequestCodeAdapter implements LoginListener {
    @Override
    public void onLogout() {
        Logger2.log("HandleRequestCodeAdapter", "noSetPswd >> ");
    }

    @Override
    public void onError(String exception) {
        Logger2.log("HandleRequestCodeAdapter", "accountFroze >> ");
    }

    @Override
    public void onLoginSuccess(LoginInfoModelNew loginInfoModel) {
        Logger2.log("HandleRequestCodeAdapter", "noBindPhone >> ");

    }

    @Override
    public void onBindSuccess(LoginInfoModelNew loginInfoModel) {
        Logger2.log("HandleRequestCodeAdapter", "gotoVerficate >> ");

    }

    @Override
    public void onLoginWithParams(LoginInfoModelNew loginInfoModel, LoginRequester loginRequester, String loginUrl, Map<String, String> mParams, LoginCallbackBase callbackBase, ResponseParser parser, String toUid) {
        Logger2.log("HandleRequestCodeAdapter", "alreadyBinded >> ");
        UtilToast.INSTANCE.show(loginInfoModel.getMsg(), 0);
        showMessageRes(R.string.login_alreadyBind );
    }

    @Override
    public void onRegisterSuccess(LoginInfoModelNew loginInfoModel) {
        Logger2.log("HandleRequestCodeAdapter", "resetPsw >> ");
        showMessageRes(R.string.login_need_reset_pwd);
    }

    /**
     * Receives only string resource ids from this class, here the already-bound and reset-password
     * strings. The subclass decides how to present them.
     */
    public abstract void showMessageRes(int resId);
}
