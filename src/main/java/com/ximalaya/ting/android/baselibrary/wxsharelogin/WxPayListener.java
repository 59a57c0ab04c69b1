/*
 * Payment-typed listener that adds nothing beyond the base key handling.
 */
package com.ximalaya.ting.android.baselibrary.wxsharelogin;

public abstract class WxPayListener extends BaseWxShareListener {

    public WxPayListener(String key) {
        super(key);
    }
}
