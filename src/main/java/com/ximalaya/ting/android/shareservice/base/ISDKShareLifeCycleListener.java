/*
 * A single setter that gives the share a Tencent IUiListener to receive the QQ SDK's results.
 */
package com.ximalaya.ting.android.shareservice.base;

import com.tencent.tauth.IUiListener;

/**
 * Lets the sharing screen hand the QQ SDK's activity result to the listener of the running share.
 */
public interface ISDKShareLifeCycleListener {

    void setTencentIUIListener(IUiListener listener);
}
