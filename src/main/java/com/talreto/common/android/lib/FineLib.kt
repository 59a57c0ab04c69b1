/*
 * Process-wide settings of the library, filled once at start-up by initLib, or by
 * initSharePreference alone when only preferences are needed. initLib stores the folder and
 * authority, hands the resources to UtilScreen and then sets up the preferences, which also
 * records the application. The font accessor pairs let Java callers use getCustomFontTf and
 * setCustomFontTf.
 */
package com.talreto.common.android.lib

import android.app.Application
import android.content.Context
import android.graphics.Typeface
import com.talreto.common.android.lib.util.UtilScreen
import com.talreto.common.android.lib.util.UtilSharedPreference

/**
 * Holds what the library reads after start-up: the application, the download folder below the
 * external storage root, the default SharedPreferences file, the FileProvider authority, the
 * debug switch and the custom font.
 */
object FineLib {

    /** Debug logging switch; the app's Store mirrors its own DEBUG setting into it. */
    @JvmField
    var DEBUG = true

    /**
     * Reading it before initSharePreference or initLib throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentApplication: Application

    /** Folder below the external storage root, e.g. "/qiqi". */
    var filePath: String = ""

    /** Authority of the app's FileProvider. */
    var fileProviderAuthority: String? = null

    /**
     * The JVM names keep the property's own accessors from clashing with getCustomFontTf and
     * setCustomFontTf below.
     */
    @get:JvmName("customFontTfValue")
    @set:JvmName("customFontTfValue")
    var customFontTf: Typeface? = null

    fun getCustomFontTf(): Typeface? = customFontTf

    fun setCustomFontTf(typeface: Typeface?) {
        customFontTf = typeface
    }

    fun initSharePreference(context: Context, spName: String) {
        // Throws ClassCastException when the application context is not an Application.
        currentApplication = context.applicationContext as Application
        UtilSharedPreference.initSharedPreference(context, spName)
    }

    fun initLib(application: Application, path: String, spName: String, authority: String) {
        filePath = path
        fileProviderAuthority = authority
        UtilScreen.init(application.resources)
        initSharePreference(application, spName)
    }
}
