/*
 * Binds the production hosts to BaseWebConfig in its constructor's positional order, with
 * environment number 1, which getEnvironment maps to ONLINE through its fallback branch.
 */
package com.ximalaya.huibenguan.android.web.env.internal;

import android.content.Context;

import com.ximalaya.ting.kid.data.web.config.DeviceInfo;

public class OnlineWebConfig extends BaseWebConfig {
    public OnlineWebConfig(Context context, DeviceInfo clientInfo) {
        // WebEnvironment builds this config for any state other than 0 or 2; the last URL matches
        // its getBaseUrl default.
        super(context,
                "https://xxm.audio-platform.example",
                "https://mobile.audio-platform.example",
                "http://www.audio-platform.example",
                "https://mkids.audio-platform.example",
                "http://xdcs-collector.audio-platform.example",
                "http://upload.audio-platform.example",
                "https://api.audio-platform.example",
                "http://hybrid.audio-platform.example",
                "https://m.audio-platform.example",
                clientInfo,
                1);
    }
}
