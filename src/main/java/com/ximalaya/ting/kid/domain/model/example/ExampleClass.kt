/*
 * Holds an optional untyped list of units, null when not given.
 */
package com.ximalaya.ting.kid.domain.model.example

data class ExampleClass(var units: List<Any>? = null)
