/*
 * Checked exception for an unavailable config server.
 */
package com.ximalaya.ting.android.xmtrace.traceexception;

/**
 * The config server is unavailable; retryAfter is its Retry-After header, if any.
 */
public class ServiceUnavailableException extends Exception {
    /**
     * Null when the response had no Retry-After header; kept as raw header text, not parsed.
     */
    private final String retryAfter;

    public ServiceUnavailableException(String message, String retryAfter) {
        super(message);
        this.retryAfter = retryAfter;
    }

    public String getRetryAfter() {
        return retryAfter;
    }
}
