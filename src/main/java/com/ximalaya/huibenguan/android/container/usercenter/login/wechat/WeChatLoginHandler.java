/*
 * Starts a WeChat authorization from an activity. It creates the WXAPI for the configured app id
 * and reports error code 1 when WeChat is not installed. Otherwise it registers the app, builds a
 * SendAuth request, registers a WxLoginListener keyed by the request's transaction with the shared
 * registry, and sends the request. The outcome arrives later through that listener. A success
 * wraps the returned code in an XmLoginInfo for onLoginSuccess, and any failure becomes a
 * LoginError for onLoginError.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login.wechat;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.baselibrary.wxsharelogin.WxLoginListener;
import com.ximalaya.ting.android.baselibrary.wxsharelogin.WxShareCallbackRegistry;
import com.ximalaya.ting.android.loginservice.LoginConfig;
import com.ximalaya.ting.android.loginservice.XmLoginInfo;
import com.ximalaya.ting.android.loginservice.loginstrategy.ActivityLoginStrategy;
import com.ximalaya.ting.android.loginservice.base.LoginError;

public class WeChatLoginHandler extends ActivityLoginStrategy {
    private WxLoginListener loginCallback;

    @Override
    protected void startLogin(Activity activity) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, LoginConfig.currentAppId, true);

        // Starts as true, so if the install check throws, the attempt still goes ahead instead of
        // being reported as not installed.
        boolean isInstalled = true;

        try {
            isInstalled = wxapi.isWXAppInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isInstalled) {
            onLoginError(new LoginError(1, "请安装微信"));
            return;
        }

        wxapi.registerApp(LoginConfig.currentAppId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = LoginConfig.weixinScope;
        req.state = "ximalaya_ting";
        req.transaction = "5";

        // The listener is built with the same transaction value as the request, "5", and is kept
        // in a field for as long as this handler lives.
        loginCallback = new WxLoginListener(req.transaction) {
            @Override
            public void onResult(boolean resultSuccess, String backCode, int errCode) {
                if (resultSuccess) {
                    XmLoginInfo weixinLoginInfo = new XmLoginInfo();
                    weixinLoginInfo.authInfo = new XmLoginInfo.AuthInfo();
                    // Only the returned code is filled in on the auth info. Anything further is
                    // left to whoever handles onLoginSuccess.
                    weixinLoginInfo.authInfo.setBackCode(backCode);
                    WeChatLoginHandler.this.onLoginSuccess(weixinLoginInfo);
                } else {
                    // This default error is kept only if building one of the specific errors below
                    // throws.
                    LoginError error = new LoginError();
                    try {
                        // ERR_USER_CANCEL is reported as a cancellation; any other failure code
                        // becomes a generic failure, both with code 666.
                        if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                            error = new LoginError(666, "登录取消！");
                        } else {
                            error = new LoginError(666, "登录微信失败！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    WeChatLoginHandler.this.onLoginError(error);
                }
            }
        };
        // Registering before sendReq puts the listener in the registry before WeChat can answer
        // the request.
        WxShareCallbackRegistry.getInstance().register(loginCallback);
        wxapi.sendReq(req);
    }
}
