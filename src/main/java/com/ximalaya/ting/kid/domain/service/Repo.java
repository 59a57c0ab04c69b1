package com.ximalaya.ting.kid.domain.service;

/**
 * The account service as the app's fragments reach it.
 */
public interface Repo extends AccountService {
}
