/*
 * Transport used by login code: it supplies a Context and runs GET or POST requests with string
 * parameters, returning a String or throwing LoginException.
 */
package com.ximalaya.ting.android.loginservice.base;

import android.content.Context;

import java.util.Map;

public interface LoginRequester {

    Context getContext();

    String requestGet(String url, Map<String, String> params) throws LoginException;

    String requestPost(String url, Map<String, String> params) throws LoginException;
}
