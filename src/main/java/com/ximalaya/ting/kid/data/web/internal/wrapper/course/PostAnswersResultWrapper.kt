/*
 * Holds the reply to posted answers: a message, a return code and an optional star count.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.course

internal data class PostAnswersResultWrapper(
    val msg: String = "",
    val ret: Long = 0,
    val data: Data? = null
){

    data class Data(
        val stars: Int
    )
}
