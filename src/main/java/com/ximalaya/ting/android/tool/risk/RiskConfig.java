/*
 * Built once through its Builder, then read through package-private fields by RiskManager.init and
 * RiskWebHelper. The two interfaces let the host supply its own OkHttp client and request headers,
 * plus the device id, uid and per-domain cookies.
 */
package com.ximalaya.ting.android.tool.risk;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * What the host hands to risk control: its HTTP client and headers, and the device and account.
 */
public class RiskConfig {
    /**
     * When true, init builds the captcha config with setUseProduction(false).
     */
    final boolean debug;
    final boolean logEnabled;
    final InfoProvider infoProvider;
    /**
     * Either provider may be left null, and init then does not add that part to the captcha
     * config.
     */
    final NetworkProvider networkProvider;

    private RiskConfig(Builder builder) {
        debug = builder.debug;
        logEnabled = builder.logEnabled;
        infoProvider = builder.infoProvider;
        networkProvider = builder.networkProvider;
    }

    public interface NetworkProvider {
        OkHttpClient getHttpClient();

        void addHeaders(Request.Builder builder);
    }

    public interface InfoProvider {
        String getDeviceId();

        long getUid();

        String getCookie(String cookieDomain);
    }

    public static class Builder {
        private boolean debug;
        private boolean logEnabled;
        private InfoProvider infoProvider;
        private NetworkProvider networkProvider;

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder logEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder infoProvider(InfoProvider infoProvider) {
            this.infoProvider = infoProvider;
            return this;
        }

        public Builder networkProvider(NetworkProvider networkProvider) {
            this.networkProvider = networkProvider;
            return this;
        }

        /**
         * Unset fields stay false or null, because build does no checks.
         */
        public RiskConfig build() {
            return new RiskConfig(this);
        }
    }
}
