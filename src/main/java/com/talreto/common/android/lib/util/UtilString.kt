/*
 * Holds String helpers for padding, phone and card masking, slicing ISO-like date text, Base64,
 * version scoring and hex parsing. The date helpers cut fixed character positions from text shaped
 * like yyyy-MM-ddTHH:mm:ss, and they return shorter input unchanged. The times operator defined
 * here is what autoFill uses to build its padding.
 */
package com.talreto.common.android.lib.util

import android.util.Base64

import java.sql.Timestamp
import java.util.regex.Pattern

const val FILL_LEFT = "FILL_LEFT"
const val FILL_RIGHT = "FILL_RIGHT"

/**
 * An example is "7".autoFill(3, "0"): fillLen is 2, giving "007". fillBy is repeated fillLen
 * times, so a fill string two characters long adds twice the padding. An unknown position returns
 * the string as is.
 */
fun String.autoFill(needLen: Int, fillBy: String = " ", position: String = FILL_LEFT): String {
    val fillLen = needLen - this.length
    if (fillLen < 0) {
        return this
    }
    return when (position) {
        FILL_LEFT -> {
            fillBy * fillLen + this
        }
        FILL_RIGHT -> {
            this + fillBy * fillLen
        }
        else -> {
            this
        }
    }
}

fun String.isValidPhone(): Boolean {
    // Matches exactly 11 digits that start with 1.
    return Pattern.compile("^1\\d{10}$").matcher(this).matches()
}

fun String.isPossiblePhone(): Boolean {
    // Also accepts partial input such as "138", since it checks only the length limit and the
    // leading 1.
    return this.length <= 11 && this.startsWith("1")
}

fun String.isAllDigit(): Boolean {
    return Pattern.compile("\\d+").matcher(this).matches()
}

fun formatCardNo(cardNo: String?): String? {
    // Each "|" becomes six asterisks.
    return cardNo?.replace(Regex("\\|"), "******")
}

/**
 * 将字符串按照4个一组的固定格式组合，如：1234567 转为 1234 567
 */
fun String.formatCardNoGroup(): String {
    // For "12345678" the result is "1234 5678 ", with a trailing space after the last full group.
    return this.replace("(.{4})".toRegex(), "$1 ")
}

/**
 * 将手机号中间4位替换成****
 */
fun formatPhone(phone: String?): String {
    return if (phone != null) {
        if (phone.isValidPhone()) {
            // For "13812345678" this gives "138****5678".
            phone.substring(0, 3) + "****" + phone.substring(7, 11)
        } else {
            "inValid Phone"
        }
    } else {
        "unfilled"
    }
}

/**
 * 仅格式化yyyy-mm-dd
 */
fun String.formatDate(): String {
    return this.let {
        if (it.length >= 10) it.substring(0, 10) else it
    }
}

fun String.formatYear(): String {
    return this.let {
        if (it.length >= 4) it.substring(0, 4) else it
    }
}

/**
 * 将T用空格替换，保留日期，时间，isoLanguage 转 yyyy-MM-dd HH:mm:ss
 */
fun String.formatDateTime(): String {
    return this.let {
        if (it.length >= 19) it.substring(0, 19).replace("T", " ") else it
    }
}

fun String.formatHM(): String {
    return this.let {
        // Takes characters 11 to 15, the HH:mm part.
        if (it.length < 16) it else it.substring(11, 16)
    }
}

/**
 * 将T用空格替换，保留日期，时间，分钟，isoLanguage 转 yyyy-MM-dd HH:mm
 */
fun String.formatDateHM(): String {
    return this.let {
        if (it.length < 16) it else it.substring(0, 16).replace("T", " ")
    }
}

/**
 * 格式化日期-mm-dd HH:mm
 */
fun String.formatMMDDHHMM(): String {
    return this.let {
        if (it.length < 16) it else it.substring(5, 16).replace("T", " ")
    }
}

/**
 * 将ms转为mm:ss
 */
fun String.formatMMSS(): String {
    // For "125000": sec is 125, min is 2 and ss is 5000/1000 = 5, which gives "02:05". Text that
    // is not a number throws NumberFormatException.
    val ms = this.toInt()
    val sec = (ms) / 1000
    val min = sec / 60
    val ss = ((ms % 60000) / 1000.0).toInt()
    return (if (min < 10) "0$min" else "$min") + ":" + (if (ss < 10) "0$ss" else "$ss")
}

/**
 * 将isolanguage 日期差转为毫秒
 */
fun String.formatTimeDiff(): Long {
    if (this.length < 26) {
        RuntimeException("字符串格式错误")
    }
    return System.currentTimeMillis() - this.timestamp()
}

fun String.timestamp(): Long {
    // "yyyy-MM-ddTHH:mm:ss.SSS" becomes "yyyy-MM-dd HH:mm:ss.SSS000" and is parsed in the default
    // time zone.
    return Timestamp.valueOf(this.replace("T", " ") + "000").time
}

fun String.isValidGeneralPhone(): Boolean {
    // Accepts a 3–4 digit area code, a hyphen and 7–8 digits, or an 11-digit number that starts
    // with 1.
    val phone_pattern = "(^\\d{3,4}-\\d{7,8}$)|(^1[0-9]{10}$)"
    return this.matches(phone_pattern.toRegex())
}

fun String.isValidDecimalNum(): Boolean {
    // "12." passes but ".5" fails.
    val pattern = "^\\d+\\.?\\d*$"
    return this.matches(pattern.toRegex())
}

fun String.base64Encode(): String {
    val data = toByteArray(Charsets.UTF_8)
    // trim drops the line terminator that Base64 adds at the end.
    return Base64.encode(data, Base64.CRLF).toString(Charsets.UTF_8).trim()
}

fun String.base64Decode(): String {
    val data = this.toByteArray(Charsets.UTF_8)
    return Base64.decode(data, Base64.CRLF).toString(Charsets.UTF_8).trim()
}

fun String.xorStr(seed: Int = 666): String {
    return this.toList().map {
        // Because of XOR, applying this twice with the same seed gives back the original string.
        it.toInt().xor(seed).toChar()
    }.joinToString("")
}

operator fun String.times(times: Int): String {
    if (times < 1) {
        return ""
    }
    return StringBuilder().apply {
        repeat(times) {
            append(this@times)
        }
        return@apply
    }.toString()
}

fun String.isValidateDouble(): Boolean {
    return try {
        this.toDouble()
        true
    } catch (e: Exception) {
        false
    }
}

fun String.prefix(str: String): String {
    return str + this
}

fun String.formatEllipsize(maxChar: Int = 10): String {
    // "abcdefghijkl" gives "abcdefghij..".
    return if (this.length > maxChar) this.substring(0, maxChar) + ".." else this
}


fun String.replaceMoneySignal(): String {
    return this.replace(Regex("¥"), "￥") //一个是半角的 一个是全角的
}

fun String.isOk(): Boolean {
    return this == "ok"
}


/**
 * 将version num Var return 版本号分值
 */
fun String.versionScore(): Long {
    // "1.2.3" scores 1×1000000000 + 2×1000000 + 3×1000 = 1002003000. A part of 1000 or more spills
    // into the next place. A part that is not a number counts as 0, and more than four parts
    // return 0.
    val scoreList = listOf(1000000000, 1000000, 1000, 1)
    val parts = this.split(".")
    if (parts.isEmpty() || (parts.size > scoreList.size)) {
        return 0
    }
    var re = 0L
    (parts.size - 1).let {
        for (index in 0..it) {
            val finalPart = try {
                parts[index].toInt()
            } catch (e: Exception) {
                0
            }
            re += (finalPart.toLong() * scoreList[index])
        }
    }
    return re
}

/**
 * 将16进制字符串转为 ByteArray
 */
fun String.hex2ByteArray(): ByteArray {
    // An odd final character is ignored. For example, "0aff" gives bytes 0x0a and 0xff (-1 as a
    // signed byte).
    val data = ByteArray(length / 2)
    var sIndex = 0
    for (index in 0..data.size - 1) {
        data[index] = ((Character.digit(get(sIndex), 16) and 0xff shl 4) or
                (Character.digit(get(sIndex + 1), 16) and 0xff)).toByte()
        sIndex += 2
    }
    return data
}
