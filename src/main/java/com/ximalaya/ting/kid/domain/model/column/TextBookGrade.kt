package com.ximalaya.ting.kid.domain.model.column

import java.io.Serializable

/**
 * 课本年级
 */
data class TextBookGrade(
        val id: Int,
        val name: String
) : Serializable
