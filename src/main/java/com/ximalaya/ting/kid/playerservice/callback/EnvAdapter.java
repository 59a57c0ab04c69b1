package com.ximalaya.ting.kid.playerservice.callback;

import com.ximalaya.ting.kid.playerservice.model.Env;

/**
 * No-op base; override to react to environment changes.
 */
public class EnvAdapter {

    /**
     * Called when the player environment changed.
     *
     * @param key the environment key
     * @param env the environment
     */
    public void onEnvChanged(String key, Env env) {

    }

}
