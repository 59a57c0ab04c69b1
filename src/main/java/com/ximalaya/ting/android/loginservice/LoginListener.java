/*
 * Declares the events a login flow reports to its observer: login, registration and bind success,
 * each with the resulting model, plus an error message and logout. onLoginWithParams carries a
 * login result together with the requester, URI, extra parameters, callback, parser and parameter
 * string.
 */
package com.ximalaya.ting.android.loginservice;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.base.LoginCallbackBase;
import com.ximalaya.ting.android.loginservice.base.LoginRequester;
import com.ximalaya.ting.android.loginservice.parser.ResponseParser;

import java.util.Map;

public interface LoginListener {
    void onLoginSuccess(LoginInfoModelNew loginInfo);

    void onRegisterSuccess(LoginInfoModelNew loginInfo);

    void onLoginWithParams(LoginInfoModelNew loginInfo, LoginRequester loginDelegate, String uri, Map<String, String> extraParams, LoginCallbackBase callbackBase, ResponseParser responseParser, String params);

    void onBindSuccess(LoginInfoModelNew loginInfo);

    void onError(String errMsg);

    void onLogout();
}
