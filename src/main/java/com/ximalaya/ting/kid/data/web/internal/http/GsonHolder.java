/*
 * Shares one Gson instance; Gson is thread-safe, so concurrent parsers can use it.
 */
package com.ximalaya.ting.kid.data.web.internal.http;

import com.google.gson.Gson;

/**
 * The Gson instance the data sources parse answers with.
 */
public final class GsonHolder {

    public static final Gson gson = new Gson();

    private GsonHolder() {
    }
}
