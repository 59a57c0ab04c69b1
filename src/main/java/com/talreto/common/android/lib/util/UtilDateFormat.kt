/*
 * Pattern strings for SimpleDateFormat, plus Date and String extensions that format and parse in
 * the default locale. The JvmName sets the class name Java callers use for these top-level
 * members.
 */
@file:JvmName("UtilDateKt")

package com.talreto.common.android.lib.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

const val YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd-HH-mm-ss"
const val MMDDHHMM = "MM-dd HH:mm"
/**
 * MMM gives an abbreviated month name that depends on the locale, unlike the numeric MM.
 */
const val MMMDDHHMM = "MMM dd HH:mm"
const val MMMDD = "MMM dd"
const val HHMM = "HH:mm"
const val MMSS = "mm:ss"
const val EEEDDMMMHHMM = "EEE-dd-MMM HH:mm"
const val YYYYMMDD_WITH_DASH = "yyyy-MM-dd"
const val YYYYMMDDHHMMSS = "yyyyMMddHHmmss"
const val YYYYMMDDHHMMssSSS = "yyyyMMddHHmmssSSS"

const val YYYYMMDD = "yyyyMMdd"

const val YYYYMMDD_WITH_DOT = "yyyy.MM.dd"

const val YYYYMMDD_HHMMSS = "yyyy-MM-dd HH:mm:ss"

const val YYYYMMDD_HHMM = "yyyy-MM-dd HH:mm"

const val HHMMSS = "HHmmss"

fun Date.formatted(pattern: String): String {
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    return sdf.format(this)
}

/**
 * Unlike string2Date, a parse failure is thrown to the caller instead of becoming null.
 */
@Throws(ParseException::class)
fun String.parseDate(pattern: String): Date {
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
   return sdf.parse(this)
}
