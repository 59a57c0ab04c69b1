package com.ximalaya.ting.kid.domain.service;

/**
 * A data service handed to the ServiceManager at init.
 */
public interface ListenerService {
}
