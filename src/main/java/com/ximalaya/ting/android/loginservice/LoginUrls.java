/*
 * Builds the login service endpoint URLs, each as the passport base plus a fixed path. Every
 * getter goes through getPassportUrl, which passes the base through withEnvPrefix. Outside
 * environment 1, that adds a test or uat label to the host, chosen by LoginConfig.environment.
 * Access is through a lazily created singleton, while the prefixing helpers are static and read
 * only the static base strings and the config value.
 */
package com.ximalaya.ting.android.loginservice;

import android.net.Uri;
import android.text.TextUtils;

public class LoginUrls {
    private static String passportUrl = "https://passport.audiohub.example/";
    private static String webUrl = "https://www.audiohub.example/";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile LoginUrls instance;

    public static LoginUrls getInstance() {
        if (instance == null) {
            synchronized (LoginUrls.class) {
                if (instance == null) {
                    instance = new LoginUrls();
                }
            }
        }
        return instance;
    }


    public String getPassportUrl() {
        return withEnvPrefix(passportUrl);
    }

    public static String withEnvPrefix(String url) {
        if (1 == LoginConfig.environment) {
            return url;
        }
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String host = null;
        String[] hosts = null;
        try {
            Uri uri = Uri.parse(url);
            host = uri.getHost();
            hosts = host.split("\\.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hosts != null) {
            if (hosts.length == 2) {
                url = url.replaceFirst(host, getEnvPrefix() + "." + host);
            } else if (hosts.length >= 3) {
                // insert the environment prefix before the second-level domain
                String oldPrefix = hosts[hosts.length - 2];
                String newHost = host.replace(oldPrefix, getEnvPrefix() + "." + oldPrefix);
                url = url.replaceFirst(host, newHost);
            }
        }

        return url;
    }

    /**
     * Maps environment 2 to "test" and 3 to "uat"; 1 and any other value give an empty string.
     */
    private static String getEnvPrefix() {
        if (1 == LoginConfig.environment) {
            return "";
        } else if (2 == LoginConfig.environment) {
            return "test";
        } else if (3 == LoginConfig.environment) {
            return "uat";
        }
        return "";
    }

    public String getAccessByCodeUrl(int auth) {
        return getPassportUrl() + "thirdparty-mobile/v1/auth/" + auth + "/accessByCode";
    }

    public String getThirdPartyLoginUrl() {
        return getPassportUrl() + "mobile/login/thirdparty/v1";
    }

    public String getAccessByTokenUrl(int auth) {
        return getPassportUrl() + "thirdparty-mobile/v1/auth/" + auth + "/accessByToken";
    }

    public String getPwdLoginUrl() {
        return getPassportUrl() + "mobile/login/pwd/v3";
    }

    public String getNonceUrl() {
        // The current time in milliseconds ends the path, so calls made at different milliseconds
        // produce different nonce URLs.
        return getPassportUrl() + "mobile/nonce/" + System.currentTimeMillis();
    }

    public String getQuickLoginUrl() {
        return getPassportUrl() + "mobile/login/quick/v2";
    }

    public String getBindStatusUrl() {
        return getPassportUrl() + "mobile/v1/thirdparty/getBindStatus";
    }

    public String getSendSmsUrl() {
        return getPassportUrl() + "mobile/sms/v3/send";
    }

    public String getVerifySmsUrl() {
        return getPassportUrl() + "mobile/sms/v2/verify";
    }

    public String getMobileBindUrl() {
        return getPassportUrl() + "mobile/login/mobile/bind/v2";
    }

    public String getMobileValidateUrl() {
        return getPassportUrl() + "mobile/login/mobile/validate/v1";
    }

    public String getLoginCheckUrl() {
        return getPassportUrl() + "mobile/login/check";
    }

    public String getAuthP1Url() {
        return getPassportUrl() + "authentication-server/mobile/get/p1/v1";
    }

    public String getAuthNonceUrl() {
        return getPassportUrl() + "authentication-server/nonce/" + System.currentTimeMillis();
    }

    public String getLightningLoginUrl() {
        return getPassportUrl() + "mobile/login/lightning/v1";
    }
}
