/*
 * Named, serializable list of columns that is empty unless one is given.
 */
package com.ximalaya.ting.kid.domain.model.column

import java.io.Serializable

data class Columns(
        val name: String,
        val columns: List<Column> = emptyList()
) : Serializable
