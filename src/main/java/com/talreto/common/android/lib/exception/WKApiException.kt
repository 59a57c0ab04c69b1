package com.talreto.common.android.lib.exception

/**
 * 自定义Http接口异常扩展
 */
open class WKApiException(
    errCode: Int? = null,
    errMsg: String,
    subCode: Int? = null,
    subMsg: String? = null
) : WKException(errCode, errMsg, subCode, subMsg)
