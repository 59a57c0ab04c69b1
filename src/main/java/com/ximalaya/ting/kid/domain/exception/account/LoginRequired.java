package com.ximalaya.ting.kid.domain.exception.account;

import com.ximalaya.ting.kid.domain.exception.BaseException;

/**
 * The login expired or is missing.
 */
public class LoginRequired extends BaseException {
}
