/*
 * Contract for a web page host that exposes its activity, a Tencent X5 WebView, login state, user
 * id and tokens, and lifecycle callback registration.
 */
package com.ximalaya.ting.android.opensdk.jspay;

import android.app.Activity;

import com.tencent.smtt.sdk.WebView;

public interface IWebFragment {

    boolean canUpdateUi();

    void setLifecycleCallback(LifecycleCallback callback);

    Activity getActivity();

    WebView getWebView();

    String getFakeToken();

    long getUid();

    String getDeviceToken();

    boolean hasLogined();
}
