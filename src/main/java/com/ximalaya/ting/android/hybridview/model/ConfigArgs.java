/*
 * Immutable holder with public final fields; args is kept by reference, so later changes to that
 * JSONObject show through.
 */
package com.ximalaya.ting.android.hybridview.model;

import org.json.JSONObject;

/**
 * What a page sends with common.config to have its apis authorized.
 */
public class ConfigArgs {
    public final String appId;
    public final String url;
    public final JSONObject args;

    public ConfigArgs(String appId, String url, JSONObject args) {
        this.appId = appId;
        this.url = url;
        this.args = args;
    }
}
