package com.talreto.common.android.lib.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object UtilGson {
    private val gson = Gson()

    fun <T> fromJson(json: String, clazz: Class<T>): T {
        return gson.fromJson(json, clazz)
    }

    fun <T> fromJson(json: String, type: Type): T {
        return gson.fromJson(json, type)
    }

    /**
     * Parses into Gson's untyped forms (maps, lists, doubles). A null input or the JSON null
     * literal gives null.
     */
    fun fromJsonArray(s: String?): Any? {
        val gson = Gson()
        return gson.fromJson(s, object : TypeToken<Any>() {}.type)
    }

    fun toJson(`object`: Any?): String {
        return gson.toJson(`object`)
    }

    /**
     * T is reified, so the token carries the caller's type and the result comes back as T.
     */
    inline fun <reified T> getBean(string: String): T {
        val type = object : TypeToken<T>() {}.type
        return fromJson(string, type)
    }
}
