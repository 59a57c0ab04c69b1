/*
 * Prefills a string map with an appId entry each time one is constructed.
 */
package com.ximalaya.huibenguan.android

//一键登录参数
class QuickLoginParams: HashMap<String, String>() {
    init {
        put("appId", "YOUR_APP_ID")
    }
}
