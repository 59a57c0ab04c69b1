/*
 * Hooks the app supplies for configuration requests: the headers and parameters to send, the
 * signing of a parameter map, and event reports through onLog as a type, a subtype and a data map.
 */
package com.ximalaya.ting.android.configurecenter.base;

import java.util.Map;

/**
 * Signing rules of the app for the configuration centre's requests and the check of its answers.
 */
public interface ICreateSignature {

    /**
     * Signature over the given parameters.
     */
    String createSignature(Map<String, String> params);

    Map<String, String> getRequestHeader();

    Map<String, String> getRequestParams();

    /**
     * The parameters that the request header signature covers.
     */
    Map<String, String> getCommonSignatureElement();

    void onLog(String type, String subType, Map<String, Object> data);
}
