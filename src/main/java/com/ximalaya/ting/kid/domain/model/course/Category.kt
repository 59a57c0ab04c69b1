/*
 * Category with a private id and name, both defaulted, so it can be built without arguments.
 */
package com.ximalaya.ting.kid.domain.model.course

data class Category(private var id: Long = 0, private var name: String = "")
