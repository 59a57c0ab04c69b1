package com.ximalaya.ting.android.configurecenter.base;

/**
 * A source of configuration that is fetched from the server.
 */
public interface IRequest {
    /**
     * Time in milliseconds of the last completed request, 0 before the first.
     */
    long getLastUpdateTime();
}
