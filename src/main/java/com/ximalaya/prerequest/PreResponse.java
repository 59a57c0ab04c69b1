/*
 * Result of one pre-request: code 0 means success, -1 means cancel or local failure, other values
 * are HTTP status codes; body may be null.
 */
package com.ximalaya.prerequest;

public class PreResponse {
    int responseCode;
    String message;
    String body;

    PreRequest request;

    public PreResponse(int responseCode, String message, String body, PreRequest request) {
        this.responseCode = responseCode;
        this.message = message;
        this.body = body;
        this.request = request;
    }

    public PreResponse(int responseCode, String message, PreRequest request) {
        this(responseCode, message, null,request);
    }
}
