package com.talreto.common.android.lib.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper

import com.talreto.common.android.lib.FineLib

import kotlin.reflect.KProperty

/**
 * [mPrefs] 默认 SharedPreference,fileName 为空时用
 *
 * [name] SharedPreference Key
 * [fileName] 单独指定 SharedPreference file
 */
class UtilSharedPreference<T>(val name: String, private val defaultValue: T, private var fileName: String? = null) {

    companion object {
        private const val TAG = "UtilSharedPreference"

        /**
         * Shared by all instances. initSharedPreference must run before any access to an instance
         * without fileName, or the lateinit read throws.
         */
        private lateinit var mPrefs: SharedPreferences

        fun initSharedPreference(context: Context, fileName: String) {
            // Each call binds to the given context's file, so a new Application never reads an old one's store.
            mPrefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        }
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        UtilLog.d(TAG, "------setValue name $name value $value")
        // On the main thread the write is applied rather than committed: memory at once, so a read
        // right after it sees the new value, and the disk in the background, so the UI is not blocked.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            UtilLog.d(TAG, "-----000")
            putSharedPreferences(name, value, false)
        } else {
            UtilLog.d(TAG, "-----111")
            putSharedPreferences(name, value)
        }

    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return getSharedPreferences(name, defaultValue)
    }

    @Suppress("UNCHECKED_CAST")
    private fun putSharedPreferences(key: String, value: T, commit: Boolean = true): Boolean {
        // A per-instance fileName takes priority over the shared default file.
        val editor = (getPrefs(fileName) ?: mPrefs).edit()
        when (value) {
            is Long -> editor.putLong(key, value)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Set<*> -> editor.putStringSet(key, value as Set<String>)
            else -> throw IllegalArgumentException("SharedPreferences can't be save this type")
        }
        return if (commit) editor.commit() else { editor.apply(); true }
    }

    @Suppress("UNCHECKED_CAST")
    private fun getSharedPreferences(key: String, default: T): T {
        return with(getPrefs(fileName) ?: mPrefs) {
            // The stored type is chosen from the default value's runtime type. A null default or
            // an unsupported type throws.
            val res: Any? = when (default) {
                is Long -> getLong(key, default)
                is String -> getString(key, default) ?: ""
                is Int -> getInt(key, default)
                is Boolean -> getBoolean(key, default)
                is Float -> getFloat(key, default)
                is Set<*> -> getStringSet(key, default as Set<String>) ?: default
                else -> throw  IllegalArgumentException("SharedPreferences can't be get this type")
            }
            res as T
        }
    }

    /**
     * The file is looked up through the application context on every read and write.
     */
    private fun getPrefs(name: String?) = name?.let { FineLib.currentApplication.getSharedPreferences(it, Context.MODE_PRIVATE) }
}
