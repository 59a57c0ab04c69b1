/*
 * WKException subtype that passes all codes and messages through unchanged.
 */
package com.talreto.common.android.lib.exception

class WKApiRetryException(
    errCode: Int? = null,
    errMsg: String,
    subCode: Int? = null,
    subMsg: String? = null
) : WKException(errCode, errMsg, subCode, subMsg)
