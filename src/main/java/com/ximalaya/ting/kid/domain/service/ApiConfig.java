package com.ximalaya.ting.kid.domain.service;

/**
 * The configuration of the API the data sources call.
 */
public interface ApiConfig {
}
