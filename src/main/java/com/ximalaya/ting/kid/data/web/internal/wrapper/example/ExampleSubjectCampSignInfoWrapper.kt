/*
 * Carries msg and ret, defaulting to empty and zero, around a required ExampleSubjectCampSignInfo
 * payload.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.example

import com.ximalaya.ting.kid.domain.model.example.ExampleSubjectCampSignInfo

data class ExampleSubjectCampSignInfoWrapper(
    val msg: String = "",
    val ret: Long = 0,
    val data: ExampleSubjectCampSignInfo,
) {

}
