/*
 * init must run before any verification. It stores the host's RiskConfig in RiskConfigHolder,
 * along with the CaptchaConfig built from it, and each call replaces the earlier pair. The
 * anonymous adapters keep a reference to riskConfig and call its providers on every use, so they
 * return whatever the host's providers give at call time.
 */
package com.ximalaya.ting.android.tool.risk;

import android.app.Application;
import android.net.Uri;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Entry of risk control: init turns the host's RiskConfig into the captcha config the verifier
 * and its dialog use (production endpoint unless debug).
 */
public class RiskManager {
    private static final RiskManager INSTANCE = new RiskManager();
    private Application application;

    public static RiskManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, final RiskConfig riskConfig) {
        this.application = application;
        CaptchaConfig.CaptchaConfigBuilder builder = new CaptchaConfig.CaptchaConfigBuilder()
                .setUseProduction(!riskConfig.debug)
                .setVerboseLog(riskConfig.logEnabled);
        // With no network provider, the captcha config gets no HTTP client provider, and the
        // verifier uses whatever CaptchaConfig does without one.
        if (riskConfig.networkProvider != null) {
            builder.setHttpClientProvider(new CaptchaConfig.HttpClientProvider() {
                @Override
                public OkHttpClient getOkHttpClient() {
                    return riskConfig.networkProvider.getHttpClient();
                }

                @Override
                public void configureRequest(Request.Builder requestBuilder) {
                    riskConfig.networkProvider.addHeaders(requestBuilder);
                }
            });
        }
        if (riskConfig.infoProvider != null) {
            builder.setInfoProvider(new CaptchaConfig.RiskInfoProvider() {
                @Override
                public String rewriteUrl(String url) {
                    // Cuts a full URL down to its host name only. Input with no parsable host,
                    // such as a bare path, is returned unchanged.
                    String host = Uri.parse(url).getHost();
                    return host != null ? host : url;
                }

                @Override
                public long getTimestamp() {
                    return System.currentTimeMillis();
                }

                @Override
                public String getDeviceId() {
                    return riskConfig.infoProvider.getDeviceId();
                }
            });
        }
        RiskConfigHolder.get().set(riskConfig, builder.build());
    }

    Application getApplication() {
        return application;
    }
}
