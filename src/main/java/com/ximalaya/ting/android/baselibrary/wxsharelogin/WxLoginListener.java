/*
 * Login-typed listener that adds nothing beyond the base key handling.
 */
package com.ximalaya.ting.android.baselibrary.wxsharelogin;

public abstract class WxLoginListener extends BaseWxShareListener {

    public WxLoginListener(String key) {
        super(key);
    }
}
