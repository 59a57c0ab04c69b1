package com.ximalaya.ting.kid.domain.exception;

/**
 * The content needs a newer app version.
 */
public class HigherVersionNeeded extends BaseException {
}
