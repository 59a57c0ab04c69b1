/*
 * Abstract login completion callback whose subclasses also receive the host login model and the
 * matching XmLoginInfo through handleLoginInfo.
 */
package com.ximalaya.ting.android.loginservice;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.base.LoginCallbacks;

public abstract class LoginInfoHandler implements LoginCallbacks.CompletionCallback {

    public abstract void handleLoginInfo(LoginInfoModelNew loginInfo, XmLoginInfo xmLoginInfo);
}
