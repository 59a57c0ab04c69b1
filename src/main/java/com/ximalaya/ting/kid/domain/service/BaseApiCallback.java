package com.ximalaya.ting.kid.domain.service;

/**
 * Base of the API request wrapper handed to the ServiceManager at init.
 */
public abstract class BaseApiCallback {
}
