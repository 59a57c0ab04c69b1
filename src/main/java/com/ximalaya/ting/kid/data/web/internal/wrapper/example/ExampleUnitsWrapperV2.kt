/*
 * Wraps msg and ret around unit data with an untyped units list.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.example

data class ExampleUnitsWrapperV2(
    val msg: String = "",
    val ret: Long = 0,
    val data: ExampleUnitsData,
) {

    /**
     * units may be null, and success defaults to false.
     */
    data class ExampleUnitsData(
        val errorCode: Int = 0,
        val success: Boolean = false,
        val units: List<Any>?,
    )

}
