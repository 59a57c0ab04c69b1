package com.ximalaya.ting.kid.domain.service;

/**
 * The domain layer as a whole, as the app's fragments reach it.
 */
public interface DomainRepo {
}
