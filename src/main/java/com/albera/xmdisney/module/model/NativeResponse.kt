/*
 * Wraps a ret code, message and payload and serialises it to JSON with one shared Gson.
 */
package com.albera.xmdisney.module.model

import com.google.gson.Gson

class NativeResponse<T>(val ret: Int, val msg: String, val data: T) {
    fun toJsonString() = GSON.toJson(this)

    companion object {
        private val GSON = Gson()
    }
}
