/*
 * Carries one value, the token, and exposes it as request parameters.
 */
package com.ximalaya.ting.android.quicklogin.model;

import com.ximalaya.ting.android.quicklogin.RequestParamsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The one-key SDK's answer once the user agreed: the carrier token the passport exchanges for the number.
 */
public class OneKeyResponse implements RequestParamsProvider {

    private String token;

    @Override
    public Map<String, String> getRequestParams() {
        // A new map on every call, holding the token under "token" even when it is null.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        return params;
    }
}
