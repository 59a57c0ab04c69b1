/*
 * Date and time helpers built on SimpleDateFormat and Calendar, using the default locale and time
 * zone unless a Locale or TimeZone is passed in. Every call creates its own formatter or Calendar,
 * so nothing is shared between calls. getCurrentTime goes through the timestamp getDateFormat
 * overload. getDate fills a missing year, month or day from today through getDateInfo. Months are
 * 1-12 for callers and are shifted to Calendar's 0-based months inside.
 */
package com.talreto.common.android.lib.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object UtilDate {

    /**
     * 获取日期
     * @param time 时间戳
     * @param dateFormat 日期格式
     * @param local 地区
     */
    @JvmOverloads
    fun getDateFormat(
            time: Long,
            dateFormat: String,
            local: Locale = Locale.getDefault(),
            timeZone: TimeZone? = null
    ): String {
        val dateBean = Date(time)
        val sdf = SimpleDateFormat(dateFormat, local)
        //指定时区时使用该时区格式化
        if (timeZone != null) {
            sdf.timeZone = timeZone
        }
        return sdf.format(dateBean)
    }

    /**
     * 获取日期
     * @param date 时间
     * @param dateFormat 日期格式
     * @param local 地区
     */
    @JvmOverloads
    fun getDateFormat(
            date: Date,
            dateFormat: String = "yyyyMMdd",
            local: Locale = Locale.getDefault()
    ): String {
        return SimpleDateFormat(dateFormat, local).format(date)
    }

    /**
     * 获取当前时间
     * @param dateFormat 时间格式
     */
    @JvmOverloads
    fun getCurrentTime(dateFormat: String = "yyyy-MM-dd HH:mm:ss"): String {
        return getDateFormat(System.currentTimeMillis(), dateFormat)
    }

    /**
     * 获取当前时间戳
     */
    fun getCurrentTimeStampSecond(): Long {
        val currentTime = System.currentTimeMillis()
        // A millisecond timestamp has 13 digits and is divided down to seconds, so 1700000000000
        // becomes 1700000000. A value with 12 digits or fewer is returned unchanged.
        return if (currentTime.toString().length > 12) {
            currentTime / 1000
        } else {
            currentTime
        }
    }

    /**
     * 获取当前日期与小时
     */
    fun getCurrentDateHour(): String {
        val calendar = Calendar.getInstance()
        // Joins day of month and 24-hour clock hour with a bar and no padding, so the 5th at 9
        // o'clock gives "5|9".
        return calendar.get(Calendar.DAY_OF_MONTH).toString() + "|" + calendar.get(Calendar.HOUR_OF_DAY)
    }

    /**
     * 默认日期格式化
     * @param date 时间
     */
    fun simpleDateFormat(date: Date): String {
        // Uses the platform's default date style for the default locale, so the output text varies
        // by device language.
        return SimpleDateFormat.getDateInstance().format(date)
    }

    /**
     * 判断时间是否超过几天
     * @param past 以前的时间
     * @param moreThenDays 判断超过天数
     */
    fun moreThen(past: Date, moreThenDays: Int): Boolean {
        val current = Date()
        // The 24L makes the product a Long before the multiply, so large day counts cannot
        // overflow Int. For 2 days the limit is 172800000 ms, and a gap of exactly that returns
        // false because the comparison is strict.
        return current.time - past.time > moreThenDays * 24L * 60 * 60 * 1000
    }

    /**
     * 时间转换 字符串转为日期
     * @param dateStr 时间
     * @param formatStr 格式化
     */
    @JvmOverloads
    fun string2Date(dateStr: String, formatStr: String = "yyyyMMdd"): Date? {
        val format = SimpleDateFormat(formatStr, Locale.getDefault())
        var date: Date? = null
        // On a ParseException the stack trace is printed and null is returned.
        try {
            date = format.parse(dateStr)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date
    }

    /**
     * 获取日期 具体某一项
     */
    fun getDateInfo(date: Date, flag: Int): Int {
        val calendar = Calendar.getInstance()
        calendar.time = date
        var result = -1
        // The flags match the Calendar field constants YEAR=1, MONTH=2, DAY_OF_MONTH=5,
        // DAY_OF_WEEK=7, HOUR_OF_DAY=11 and MINUTE=12. The month comes back 1-based, and any other
        // flag returns -1.
        when (flag) {
            1 -> result = calendar.get(Calendar.YEAR)
            2 -> result = calendar.get(Calendar.MONTH) + 1
            5 -> result = calendar.get(Calendar.DAY_OF_MONTH)
            11 -> result = calendar.get(Calendar.HOUR_OF_DAY)
            12 -> result = calendar.get(Calendar.MINUTE)
            7 -> result = calendar.get(Calendar.DAY_OF_WEEK)
        }
        return result
    }

    /**
     * 获取日期的星期
     */
    fun getWeek(year: Int, month: Int, day: Int): Int {
        val calendar = Calendar.getInstance()
        // month is 1-based here. The result follows Calendar's DAY_OF_WEEK numbering, where Sunday
        // is 1 and Saturday is 7.
        calendar.set(year, month - 1, day)

        return calendar.get(Calendar.DAY_OF_WEEK)
    }

    /**
     * 获取某时 时间
     */
    @JvmOverloads
    fun getDate(
            year: Int = getDateInfo(Date(), 1),
            month: Int = getDateInfo(Date(), 2),
            day: Int = getDateInfo(Date(), 5),
            hour: Int = 0,
            minute: Int = 0
    ): Date {
        val calendar = Calendar.getInstance()
        // Seconds and milliseconds are not set, so they keep the values of the moment getInstance
        // was called.
        calendar.set(year, month - 1, day, hour, minute)
        return calendar.time
    }

    /**
     * 获取时区
     */
    fun getTimeZone(): String {
        val timeZone = TimeZone.getDefault()
        // Daylight time is checked for the present moment, and the short PRC-locale name that
        // matches it is returned.
        val isInDayLight = timeZone.inDaylightTime(Date())
        UtilLog.d(
                "UtilDate",
                "-----getTimeZone isInDayLight $isInDayLight || ${timeZone.getDisplayName(
                        false,
                        TimeZone.SHORT,
                        Locale.PRC
                )} ||  ${timeZone.getDisplayName(true, TimeZone.SHORT, Locale.PRC)}"
        )
        return timeZone.getDisplayName(isInDayLight, TimeZone.SHORT, Locale.PRC)
    }

    /**
     * Logs every available zone ID with its TimeZone, then the total count. It returns nothing.
     */
    fun getTimeZoneList() {
        val ids = TimeZone.getAvailableIDs()
        for (tz in ids) {
            val timeZone = TimeZone.getTimeZone(tz)
            UtilLog.d("UtilDate", "-----tz $tz || $timeZone")

        }

        UtilLog.d("UtilDate", "-----size ${ids.size}")
    }


}
