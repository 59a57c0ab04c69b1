package com.ximalaya.ting.kid.domain.exception;

/**
 * The server refused the request (HTTP 401 or 403).
 */
public class PermissionDenied extends BaseException {
}
