/*
 * Stars are public; the success flag and read result are private, defaulting to true and null.
 */
package com.ximalaya.ting.kid.domain.model.example

data class ExampleUploadResult(
    val stars: Int = 0,
    private val success: Boolean = true,
    private var readResult: ExampleReadResult? = null
)
