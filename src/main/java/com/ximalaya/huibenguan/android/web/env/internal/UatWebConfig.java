package com.ximalaya.huibenguan.android.web.env.internal;

import android.content.Context;

import com.ximalaya.ting.kid.data.web.config.DeviceInfo;

/**
 * UAT environment hosts; the final argument 6 is what getVersionCode returns, separate from the
 * login environment number 3.
 */
public class UatWebConfig extends BaseWebConfig {
    public UatWebConfig(Context context, DeviceInfo clientInfo) {
        super(context,
                "https://xxm.uat.audio-platform.example",
                "http://mobile.uat.audio-platform.example",
                "http://uat.audio-platform.example",
                "https://mkids.uat.audio-platform.example",
                "http://xdcs-collector.uat.audio-platform.example",
                "http://upload.uat.audio-platform.example",
                "https://api.audio-platform.example",
                "http://hybrid.uat.audio-platform.example",
                "https://m.uat.audio-platform.example",
                clientInfo,
                6);
    }
}
