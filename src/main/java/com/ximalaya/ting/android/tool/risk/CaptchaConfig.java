/*
 * Holds the settings for captcha verification: production or test mode, verbose logging, the
 * request URL, a provider of the OkHttp client and request setup, and a provider of URL rewriting,
 * timestamps and the device id. Values are set on CaptchaConfigBuilder and copied into a
 * CaptchaConfig by build. The fields are package-private and are read directly by other classes in
 * this package.
 */
package com.ximalaya.ting.android.tool.risk;

import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CaptchaConfig {
    boolean useProduction;
    String url;
    boolean verboseLog;
    HttpClientProvider httpClientProvider;
    RiskInfoProvider infoProvider;


    public CaptchaConfig(CaptchaConfigBuilder builder) {
        this.useProduction = builder.useProduction;
        this.verboseLog = builder.verboseLog;
        this.httpClientProvider = builder.httpClientProvider;
        this.url = builder.url;
        this.infoProvider = builder.infoProvider;
    }

    public interface HttpClientProvider {
        OkHttpClient getOkHttpClient();

        void configureRequest(Request.Builder builder);

    }

    public interface RiskInfoProvider {
        String rewriteUrl(String url);

        long getTimestamp();

        String getDeviceId();
    }

    public static final class CaptchaConfigBuilder {
        /**
         * By default the production endpoint is used and verbose logging is off.
         */
        boolean useProduction = true;
        boolean verboseLog = false;
        HttpClientProvider httpClientProvider;
        String url;
        RiskInfoProvider infoProvider;

        public CaptchaConfigBuilder setUseProduction(boolean useProduction) {
            this.useProduction = useProduction;
            return this;
        }


        public CaptchaConfigBuilder setVerboseLog(boolean verboseLog) {
            this.verboseLog = verboseLog;
            return this;
        }

        public CaptchaConfigBuilder setHttpClientProvider(HttpClientProvider httpClientProvider) {
            this.httpClientProvider = httpClientProvider;
            return this;
        }

        public CaptchaConfigBuilder setInfoProvider(RiskInfoProvider infoProvider) {
            this.infoProvider = infoProvider;
            return this;
        }

        public CaptchaConfig build() {
            // An empty or null url is replaced by the production or test endpoint, chosen by
            // useProduction at build time, so setUseProduction must be called before build. The
            // chosen URL is stored back in the builder, so a later build reuses it even if
            // useProduction has changed.
            if (TextUtils.isEmpty(url)) {
                url = useProduction ?
                        "https://mobile.media-app.example/captcha-web/check/slide/get" :
                        "https://ops.test.media-app.example/captcha-web/check/slide/get";
            }
            return new CaptchaConfig(this);
        }

    }
}
