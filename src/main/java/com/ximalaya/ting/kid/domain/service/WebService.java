/*
 * Adds to ApiConfig one mapping from a target address to a redirect address.
 */
package com.ximalaya.ting.kid.domain.service;

/**
 * Web pages of the service; it also configures the API for the data provider.
 */
public interface WebService extends ApiConfig {
    String getRedirectUrl(String targetUrl);
}
