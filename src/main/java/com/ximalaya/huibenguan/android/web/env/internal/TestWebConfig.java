/*
 * Binds the test hosts to BaseWebConfig in its constructor's positional order, with environment
 * number 4, which getEnvironment maps to TEST.
 */
package com.ximalaya.huibenguan.android.web.env.internal;

import android.content.Context;

import com.ximalaya.ting.kid.data.web.config.DeviceInfo;

public class TestWebConfig extends BaseWebConfig {
    public TestWebConfig(Context context, DeviceInfo clientInfo) {
        // WebEnvironment builds this config when the state is 0; the last URL matches what
        // getBaseUrl returns for that state.
        super(context,
                "http://xxm.test.audio-platform.example",
                "http://mobile.test.audio-platform.example",
                "http://test.audio-platform.example",
                "http://mkids.test.audio-platform.example",
                "http://xdcs-collector.test.audio-platform.example",
                "http://upload.test.audio-platform.example",
                "https://api.audio-platform.example",
                "http://hybrid.test.audio-platform.example",
                "https://m.test.audio-platform.example",
                clientInfo,
                4);
    }
}
