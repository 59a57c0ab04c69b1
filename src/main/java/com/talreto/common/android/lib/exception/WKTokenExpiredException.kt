package com.talreto.common.android.lib.exception

/**
 * API认证异常
 */
class WKTokenExpiredException(
    errCode: Int? = null,
    errMsg: String
) : WKApiException(errCode, errMsg, null, "token expired")
