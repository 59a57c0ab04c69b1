package com.ximalaya.ting.kid.domain.model.column

import java.io.Serializable

/**
 * 课本学期
 */
data class TextBookTerm(
        val id: Int,
        val name: String
) : Serializable
