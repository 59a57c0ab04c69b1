/*
 * Checks the formatting helpers on fixed inputs: phone masking, milliseconds as minutes and
 * seconds, date parsing, untyped JSON, number padding and rounding, and a file's MD5 text. These
 * are plain JVM tests with no Android runtime.
 */
package com.talreto.common.android.lib.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.File
import java.util.Calendar

class FormatHelpersTest {

    @Test
    fun phoneIsMaskedOnlyWhenItIsAValidMobileNumber() {
        // An eleven-digit number starting with 1 keeps its first three and last four digits. A
        // leading 2 or only ten digits gives "inValid Phone", and null gives "unfilled".
        assertEquals("138****5678", formatPhone("13812345678"))
        assertEquals("inValid Phone", formatPhone("23812345678"))
        assertEquals("inValid Phone", formatPhone("1381234567"))
        assertEquals("unfilled", formatPhone(null))
    }

    @Test
    fun millisecondsShowAsMinutesAndSecondsWithoutWrappingAtAnHour() {
        // 125000 ms is 125 s, or 2 min 5 s. 999 ms is short of a second, so it shows 00:00.
        // 3661000 ms is 61 min 1 s and stays 61 rather than turning into an hour.
        assertEquals("02:05", "125000".formatMMSS())
        assertEquals("00:00", "999".formatMMSS())
        assertEquals("61:01", "3661000".formatMMSS())
    }

    @Test
    fun birthdayTextParsesWithItsPatternAndBadTextGivesNull() {
        // 2020 is a leap year, so 29 February must parse with its day intact.
        val date = UtilDate.string2Date("2020-02-29", "yyyy-MM-dd")!!
        val calendar = Calendar.getInstance().apply { time = date }
        assertEquals(2020, calendar.get(Calendar.YEAR))
        assertEquals(Calendar.FEBRUARY, calendar.get(Calendar.MONTH))
        assertEquals(29, calendar.get(Calendar.DAY_OF_MONTH))
        // Text that does not fit the pattern gives null, not an exception.
        assertNull(UtilDate.string2Date("29/02/2020", "yyyy-MM-dd"))
    }

    @Test
    fun untypedJsonOfNullOrTheNullLiteralParsesToNull() {
        assertNull(UtilGson.fromJsonArray(null))
        assertNull(UtilGson.fromJsonArray("null"))
    }

    @Test
    fun numbersArePaddedAndRoundedHalfUp() {
        // Padding defaults to two digits, and a longer number is left whole.
        assertEquals("05", coverFormat(5))
        assertEquals("123", coverFormat(123))
        assertEquals("0042", coverFormat(42, length = 4))
        // 1.005 is stored just below itself: only the exact variant rounds it up
        assertEquals(1.01, roundHalfUpExact(1.005), 0.0)
        assertEquals(1.0, roundHalfUp(1.005), 0.0)
        assertEquals("3.14", decimalFormat(3.14159))
    }

    @Test
    fun fileMd5KeepsTheLeadingZeroOfItsDigest() {
        val file = File.createTempFile("md5", ".txt").apply { writeText("a"); deleteOnExit() }
        // The MD5 of "a" begins with 0c, so the hex text must keep its leading zero and be 32
        // characters.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", UtilFile.getFileMD5(file))
    }
}
