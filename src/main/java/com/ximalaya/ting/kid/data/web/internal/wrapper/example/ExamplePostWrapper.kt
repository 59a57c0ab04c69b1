/*
 * Pairs msg and ret with an ExampleUploadResult payload, which has no default value.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.example

import com.ximalaya.ting.kid.domain.model.example.ExampleUploadResult

data class ExamplePostWrapper(
    val msg: String = "",
    val ret: Long = 0,
    val data: ExampleUploadResult,
) {

}
