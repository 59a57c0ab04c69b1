/*
 * Checks response status values: "200" or 200 means success, and ok() is true only for the exact
 * lowercase "ok", so null gives false.
 */
package com.talreto.common.android.lib.network

fun String.success(): Boolean = this == "200"
fun String?.ok(): Boolean = this == "ok"
fun Int.success(): Boolean = this == 200
