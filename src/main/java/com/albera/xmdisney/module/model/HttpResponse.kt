/*
 * Pairs an integer status code with the response body text.
 */
package com.albera.xmdisney.module.model

data class HttpResponse(val statusCode: Int, val responseData: String)
