// Stand-in for the China Mobile (CMIC) one-key sign-in SDK (not served): holds the sign-in page theme; no sign-in service.
package com.cmic.sso.sdk.auth;

import android.content.Context;

import com.cmic.sso.sdk.AuthThemeConfig;

public class AuthnHelper {
    private static volatile AuthnHelper instance;
    private final AuthThemeConfig authThemeConfig = new AuthThemeConfig();

    private AuthnHelper() {
    }

    public static AuthnHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AuthnHelper.class) {
                if (instance == null) {
                    instance = new AuthnHelper();
                }
            }
        }
        return instance;
    }

    public AuthThemeConfig getAuthThemeConfig() {
        return authThemeConfig;
    }
}
