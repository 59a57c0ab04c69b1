/*
 * Pairs a bundle name fixed at construction with the config version it uses. The version stays
 * null until setConfigVersion is called.
 */
package com.ximalaya.ting.android.xmtrace.model;

/**
 * A React Native bundle and the trace config version it uses.
 */
public class RNInfo {
    private String rnBundleName;
    private ConfigInfo.VersionInfo configVersion;

    public RNInfo(String rnBundleName) {
        this.rnBundleName = rnBundleName;
    }

    public String getRnBundleName() {
        return rnBundleName;
    }

    public ConfigInfo.VersionInfo getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(ConfigInfo.VersionInfo configVersion) {
        this.configVersion = configVersion;
    }
}
