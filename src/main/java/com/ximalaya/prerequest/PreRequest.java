/*
 * Mutable description of one pre-request, including a cancel flag that cleanUp sets.
 */
package com.ximalaya.prerequest;

import java.util.Map;

public class PreRequest {
    String url;
    String method = "get";
    Map<String, String> params;
    RequestCallback callback;
    String regexp;
    boolean cancelled;
    public PreRequest(String url){
        this.url = url;
    }
}
