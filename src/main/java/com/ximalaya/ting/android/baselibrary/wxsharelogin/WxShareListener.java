/*
 * Callback contract for WeChat operations: raw SDK request and response hooks plus a parsed
 * onResult, found by getKey.
 */
package com.ximalaya.ting.android.baselibrary.wxsharelogin;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 登录、支付、分享callback接口
 */
public interface WxShareListener {

    String getKey();

    void onReq(BaseReq baseReq);

    void onResp(BaseResp baseResp);

    void onResult(boolean success, String result, int code);
}
