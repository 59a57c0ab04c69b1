/*
 * Holds the app id that the entry activity passes to the WeChat SDK.
 */
package com.ximalaya.ting.android.baselibrary;

public class WxConfig {

    public static String appId = "YOUR_WECHAT_APP_ID";
}
