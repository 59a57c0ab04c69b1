/*
 * Checks PickerDataUtil's year and month lists for the birthday picker and ClickDebounce's 400 ms
 * window. ClickDebounce keeps its last tap time between calls, so the second test rests on call
 * order and sleeps.
 */
package com.ximalaya.huibenguan.android.tool

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/**
 * The rules the child profile's birthday picker and the parents' centre rows rest on.
 */
@RunWith(RobolectricTestRunner::class)
class BirthdayAndClickRulesTest {

    @Test
    fun birthdayYearsKeepTheChosenYearAndFallBackToThePromptWhenOutOfRange() {
        // From 2015 to 2020, with 2018 and chosen year 2016, the labels run 2015 to 2019 with the
        // prompt before 2018; selectedIndex is 2016, and the map gives 2018 for 2019.
        val known = PickerDataUtil.buildYearOptions(2015, 2020, 2018, 2016)
        assertEquals(listOf("2015年", "2016年", "2017年", "请选择", "2018年", "2019年"), known.yearLabels)
        assertEquals(2016, known.selectedIndex)
        assertEquals(2018, known.yearIndexMap!![2019])

        // A chosen year of 1990 lies outside 2015 to 2020, so selectedIndex falls back to the
        // third argument, 2018, where the prompt stands.
        val outOfRange = PickerDataUtil.buildYearOptions(2015, 2020, 2018, 1990)
        assertEquals(2018, outOfRange.selectedIndex)

        val may = Calendar.getInstance().apply { set(2020, Calendar.MAY, 1) }
        // For 1 May 2020 the list holds five months.
        assertEquals(5, PickerDataUtil.buildMonthOptions(may).size)
        assertEquals("2019-03-01", PickerDataUtil.formatYearMonth(2019, 3))
        // The month is padded to two digits and the day is always 01.
        assertEquals("2019-11-01", PickerDataUtil.formatYearMonth(2019, 11))
    }

    @Test
    fun aSecondTapWithin400msIsIgnoredAndALaterOneCounts() {
        // Sleeping 450 ms first puts any earlier tap outside the window, so the first call counts
        // as a new tap.
        Thread.sleep(450)
        assertFalse(ClickDebounce.isDoubleClick())
        assertTrue(ClickDebounce.isDoubleClick())
        Thread.sleep(450)
        assertFalse(ClickDebounce.isDoubleClick())
    }
}
