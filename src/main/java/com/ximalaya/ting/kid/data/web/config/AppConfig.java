package com.ximalaya.ting.kid.data.web.config;

import android.content.Context;

/**
 * Supplies the context, base URLs and version used by data sources.
 */
public interface AppConfig {

    Context getContext();

    Environment getEnvironment();

    DeviceInfo getSession();

    String getMainUrl();

    String getClamperUrl();

    String getRedirectHost();

    String getPassportUrl();

    int getVersionCode();

    /** The environment number the version code carries, under the name the web code reads. */
    default int getEnvId() {
        return getVersionCode();
    }

    /** The device and app info, under the name the web fragment reads. */
    default DeviceInfo getAppInfo() {
        return getSession();
    }
}
