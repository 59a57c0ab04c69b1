/*
 * A single process-wide instance that RiskManager.init writes and that RiskVerifier and
 * RiskWebHelper read. Both fields are volatile, so a read on any thread sees the latest written
 * value.
 */
package com.ximalaya.ting.android.tool.risk;

/**
 * Holds the risk settings given at init: the host's RiskConfig and the captcha config built from it.
 */
public class RiskConfigHolder {
    private static final RiskConfigHolder INSTANCE = new RiskConfigHolder();
    private volatile RiskConfig riskConfig;
    private volatile CaptchaConfig config;

    public static RiskConfigHolder get() {
        return INSTANCE;
    }

    public CaptchaConfig getConfig() {
        return config;
    }

    RiskConfig getRiskConfig() {
        return riskConfig;
    }

    /**
     * Until this runs, getConfig returns null, and RiskVerifier.verify reports that as error code
     * 1.
     */
    void set(RiskConfig riskConfig, CaptchaConfig config) {
        this.riskConfig = riskConfig;
        this.config = config;
    }
}
