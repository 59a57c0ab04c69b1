/*
 * Extension helpers on Bundle. The three classLoader overloads set the bundle's class loader
 * before the standard put or get call, so custom Parcelable and Serializable classes can be
 * resolved. toJsonObject turns each entry into a Gson JSON value.
 */
package com.talreto.common.android.lib.util

import android.os.Bundle
import android.os.Parcelable

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser

import java.io.Serializable

fun Bundle.putParcelable(key: String, parcelable: Parcelable, classLoader: ClassLoader) {
    this.classLoader = classLoader
    this.putParcelable(key, parcelable)
}

fun Bundle.getParcelable(key: String, classLoader: ClassLoader): Parcelable? {
    this.classLoader = classLoader
    return this.getParcelable(key)
}

fun Bundle.getSerializable(key: String, classLoader: ClassLoader): Serializable? {
    this.classLoader = classLoader
    return this.getSerializable(key)
}

fun Bundle.toJsonObject(): JsonObject {
    val jsonObject = JsonObject()
    keySet().forEach {
        val obj = this[it]
        if (obj == null) {
            jsonObject.add(it, JsonNull.INSTANCE)
        } else {
            try {
                // Each value's toString is parsed as JSON, so an Int 5 becomes the number 5 and a
                // JSON text becomes a nested object. Text that fails to parse is stored as a plain
                // string instead.
                jsonObject.add(it, JsonParser().parse(obj.toString()))
            } catch (jpe: JsonParseException) {
                jsonObject.addProperty(it, obj.toString())
            }
        }
    }

    return jsonObject
}
