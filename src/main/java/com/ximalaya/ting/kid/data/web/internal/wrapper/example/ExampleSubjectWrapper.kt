/*
 * Wraps msg and ret around a nested Data holding one ExampleSubject.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.example

import com.ximalaya.ting.kid.domain.model.example.ExampleSubject

data class ExampleSubjectWrapper(
    val msg: String = "",
    val ret: Long = 0,
    val data: Data,
) {
    /**
     * success defaults to true if omitted.
     */
    data class Data(
        val subject: ExampleSubject,
        val success: Boolean = true,
    )
}
