/*
 * Supplies labels and helpers for year and month pickers: fixed month-name arrays, a year-month-01
 * date string, typeface and range setters for NumberPickerView, and year or month option lists.
 * The year builders return YearData holding the labels, a map from slot value to year, and the
 * chosen slot.
 */
package com.ximalaya.huibenguan.android.tool

import android.graphics.Typeface
import com.ximalaya.huibenguan.android.view.NumberPickerView
import java.util.Calendar

object PickerDataUtil {

// 占位月份（含"请选择"）
val placeholderMonths = arrayOf(
    "请选择","1月","2月","3月","4月","5月",
    "6月","7月","8月","9月","10月","11月","12月"
)

// 实际的月份（不含占位）
val monthNames = arrayOf(
    "1月","2月","3月","4月","5月","6月",
    "7月","8月","9月","10月","11月","12月"
)

/**
 * Months below 10 are zero-padded: (2023, 5) gives 2023-05-01 and (2023, 11) gives 2023-11-01.
 */
internal fun formatYearMonth(y: Int, m: Int): String = y.toString() + (if (m > 9) "-"+m else "-0"+m) + "-01"

internal fun setPickerTypeface(picker: NumberPickerView, tf: Typeface?) {

    picker.apply {
        contentTextTypeface = tf
        // postInvalidate schedules the redraw on the UI thread, so the new typeface shows even
        // when this is called from another thread.
        postInvalidate()
    }

}

internal fun setPickerRange(picker: NumberPickerView?, min: Int, max: Int, value: Int) {

    // A null picker makes this a no-op.
    picker?.let {
        it.setMinValue(min)
        it.setMaxValue(max)
        it.setValue(value)

    }

}

fun buildYearOptions(minYear: Int, maxYear: Int, selectedIndexDefault: Int, brithYear:Int): YearData {
    val data = YearData()

    val indexMap = hashMapOf<Int, Int>()
    val labels = mutableListOf<String>()

    var selected = 0
    var y = minYear
    // Slot values run from minYear to maxYear. The slot equal to selectedIndexDefault holds the
    // placeholder, and y does not advance there, so later years shift up one slot and maxYear
    // itself gets no label. Example: range 2000..2003, placeholder 2001 and birth year 2001 give
    // 2000年, 请选择, 2001年, 2002年, with slot 2002 mapped to 2001 and selected.
    for (i in minYear..maxYear) {
        if (i == selectedIndexDefault) {
            labels.add("请选择")
            selected = i
        }
        else{
            indexMap[i] = y
            labels.add("$y" + "年")
            if (brithYear == y) {
                data.selectedIndex = i
            }
            y++
        }
    }

    // If selectedIndex is still -1 after the loop, the placeholder slot is chosen, or 0 when the
    // placeholder lies outside the range.
    if (data.selectedIndex == -1) data.selectedIndex = selected
    data.yearLabels = labels
    data.yearIndexMap = indexMap
    return data
}

fun buildYearOptionsFrom(minYear: Int, maxYear: Int,selectedIndexDefault: Int): YearData {
    val data = YearData()
    // The loop only ever reassigns this same value, so selectedIndex always ends as
    // selectedIndexDefault, even when it is out of range. Every slot maps to itself.
    data.selectedIndex = selectedIndexDefault
    val indexMap = hashMapOf<Int, Int>()
    val labels = mutableListOf<String>()

    for (y in minYear..maxYear) {
        indexMap[y] = y
        labels.add("$y" + "年")
        if (selectedIndexDefault == y) {
            data.selectedIndex = y
        }
    }

    data.yearLabels = labels
    data.yearIndexMap = indexMap
    return data
}

fun buildMonthOptions(today: Calendar): Array<String> {
    // Calendar.MONTH is 0-based, so in March (value 2) the list runs from 1月 to 3月, covering only
    // months up to the current one.
    val currentMonth0Based = today.get(Calendar.MONTH)
    val list = mutableListOf<String>()
    for (i in 1..(currentMonth0Based + 1)) {
        list.add("${i}月")
    }
    return list.toTypedArray()
}
}
