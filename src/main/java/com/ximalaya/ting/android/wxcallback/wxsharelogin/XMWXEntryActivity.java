/*
 * Entry activity that receives SDK intents, forwards each request or response to WxCallbackManager
 * by transaction key, and then closes itself. handleIntent calls back into onReq or onResp on this
 * object, and both of those dispatch and then finish the activity.
 */
package com.ximalaya.ting.android.wxcallback.wxsharelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.baselibrary.WxConfig;

public class XMWXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mApi;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        mApi = WXAPIFactory.createWXAPI(this, WxConfig.appId, false);
        mApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        // setIntent keeps getIntent in step with the intent now being handled, because onNewIntent
        // means the existing activity is being reused.
        setIntent(data);
        mApi.handleIntent(data, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Message requests can get an extra dispatch to a fixed key before the general one. A
        // message whose messageExt equals the literal string is reported as a success under "7",
        // with messageExt as the data. Otherwise a type 4 message goes to the listener under "9"
        // without removing that listener.
        if (baseReq instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) baseReq;
            if (showReq.message != null && "from=weixin_papay".equals(showReq.message.messageExt)) {
                WxCallbackManager.getInstance().dispatchResult("7", true, showReq.message.messageExt, 0);
            } else if (showReq.getType() == 4) {
                WxCallbackManager.getInstance().dispatchRequestTo("9", showReq);
            }
        }
        // Then the listener stored under the request's own transaction, if any, receives the
        // request and is removed.
        WxCallbackManager.getInstance().dispatchRequest(baseReq);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // finishAffinity, available from API 16, also closes the activities below this one in
            // the task that share its affinity. Older devices only finish this activity.
            finishAffinity();
        } else {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String transaction = baseResp.transaction;
        // Success means errCode equals ERR_OK. On failure errStr is passed as the data; on success
        // an empty string is passed, except for the authorization keys.
        boolean success = baseResp.errCode == BaseResp.ErrCode.ERR_OK;
        if (transaction != null) {
            switch (transaction) {
                case "0":
                case "1":
                    WxCallbackManager.getInstance().dispatchResult(transaction, success, success ? "" : baseResp.errStr, baseResp.errCode);
                    break;
                case "2":
                    WxCallbackManager.getInstance().dispatchResult(transaction, success, success ? "" : baseResp.errStr, baseResp.errCode);
                    break;
                // On success these keys cast the response to SendAuth.Resp to read its code, so
                // they must only carry authorization responses. Failures skip the cast.
                case "5":
                case "6":
                    // 授权回调，成功时回传授权 code
                    WxCallbackManager.getInstance().dispatchResult(transaction, success, success ? ((SendAuth.Resp) baseResp).code : baseResp.errStr, baseResp.errCode);
                    break;
                default:
                    // Any other key has its listener discarded without being called.
                    WxCallbackManager.getInstance().removeCallback(transaction);
                    break;
            }
        } else {
            // With no transaction, types 19 and 18 are given fixed keys so dispatchResponse below
            // can find a listener. Other types keep the null key.
            if (baseResp.getType() == 19) {
                baseResp.transaction = "8";
            } else if (baseResp.getType() == 18) {
                baseResp.transaction = String.valueOf(18);
            }
        }

        // Every switch branch above removes its key. So this call reaches a listener only when the
        // transaction was null and either a key was assigned or a listener is stored under the
        // null key.
        WxCallbackManager.getInstance().dispatchResponse(baseResp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
    }
}
