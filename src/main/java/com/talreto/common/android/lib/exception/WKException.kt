package com.talreto.common.android.lib.exception

/**
 * 自定义异常基类：HTTP/接口错误码与信息，以及可选的子错误码与子信息
 */
open class WKException(
    val errCode: Int? = null,
    val errMsg: String,
    val subCode: Int? = null,
    val subMsg: String? = null
) : Exception(errMsg)
