/*
 * Base listener that holds the registry key and gives empty onReq and onResp, so subclasses
 * implement only onResult.
 */
package com.ximalaya.ting.android.baselibrary.wxsharelogin;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public abstract class BaseWxShareListener implements WxShareListener {

    /**
     * Lookup key in the registry; registering another listener with the same key replaces this
     * one.
     */
    private String key;

    public BaseWxShareListener(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }
}
