package com.ximalaya.ting.kid.playerservice.callback;

import com.ximalaya.ting.kid.playerservice.model.config.Configuration;

/**
 * No-op base; override to react to configuration changes.
 */
public class ConfigurationAdapter {

    /**
     * Called when the configuration is changed.
     *
     * @param configuration the configuration
     */
    public void onConfigurationChanged(Configuration configuration) {

    }
}
