/*
 * Receives, for one transaction, either a summarized result, a raw incoming request or a raw
 * response routed by WxCallbackManager.
 */
package com.ximalaya.ting.android.wxcallback.wxsharelogin;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface WxResultListener {
    void onResult(boolean success, String data, int errCode);

    void onRequest(BaseReq request);

    void onResponse(BaseResp response);
}
