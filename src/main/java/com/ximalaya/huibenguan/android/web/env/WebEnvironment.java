/*
 * Chooses which server environment the web layer uses, based on the state number from StateUtils.
 * A lazily created singleton holds the application context, one shared DeviceInfo and one
 * AppConfig. The first getConfig call picks the test, uat or online config and also writes a
 * matching number into LoginConfig.environment. getBaseUrl reads the state again on each call
 * rather than using the cached config.
 */
package com.ximalaya.huibenguan.android.web.env;

import android.content.Context;

import com.ximalaya.huibenguan.android.tool.StateUtils;
import com.ximalaya.huibenguan.android.web.env.internal.OnlineWebConfig;
import com.ximalaya.huibenguan.android.web.env.internal.TestWebConfig;
import com.ximalaya.huibenguan.android.web.env.internal.TingClientInfo;
import com.ximalaya.huibenguan.android.web.env.internal.UatWebConfig;
import com.ximalaya.ting.android.loginservice.LoginConfig;
import com.ximalaya.ting.kid.data.web.config.AppConfig;
import com.ximalaya.ting.kid.data.web.config.DeviceInfo;

public class WebEnvironment {

    private static WebEnvironment instance;

    private Context context;

    private AppConfig config;

    private DeviceInfo clientInfo;

    /**
     * Only the context passed on the first call is used; later calls return the same instance
     * whatever context they pass.
     */
    public static synchronized WebEnvironment getInstance(Context context) {
        if (instance == null) {
            instance = new WebEnvironment(context);
        }
        return instance;
    }

    private WebEnvironment(Context context) {
        // Keeping the application context rather than an Activity lets this process-wide object
        // outlive any screen.
        this.context = context.getApplicationContext();
    }

    /**
     * Built on the first call and then cached, so the chosen environment stays fixed for the life
     * of the process even if StateUtils later reports another state.
     */
    public synchronized AppConfig getConfig() {
        if (config == null) {
            config = createConfig();
        }
        return config;
    }

    private AppConfig createConfig() {
        AppConfig config;
        int state = StateUtils.getState();
        // state 0: test, 2: uat, anything else: online
        switch (state) {
            case 0:
                // LoginConfig gets its own numbering here (2 test, 3 uat, 1 online), which differs
                // from the 4, 6 and 1 that the config classes carry.
                setEnvironmentType(2);
                // getClientInfo locks the same object as getConfig; Java's reentrant locking lets
                // this nested call go ahead.
                config = new TestWebConfig(context, getClientInfo());
                break;
            case 2:
                setEnvironmentType(3);
                config = new UatWebConfig(context, getClientInfo());
                break;
            default:
                setEnvironmentType(1);
                config = new OnlineWebConfig(context, getClientInfo());
                break;
        }
        return config;
    }

    private void setEnvironmentType(int environment) {
        LoginConfig.environment = environment;
    }

    public synchronized DeviceInfo getClientInfo() {
        if (clientInfo == null) {
            clientInfo = new TingClientInfo(context);
        }
        return clientInfo;
    }


    /**
     * Each URL equals the last URL argument of the config class for the same state, e.g. state 2
     * gives the same host as UatWebConfig's last URL.
     */
    public static String getBaseUrl() {
        String baseUrl;
        int state = StateUtils.getState();
        switch (state) {
            case 0:
                baseUrl = "https://m.test.audio-platform.example";
                break;
            case 2:
                baseUrl = "https://m.uat.audio-platform.example";
                break;
            default:
                baseUrl = "https://m.audio-platform.example";
                break;
        }
        return baseUrl;
    }

}
