/*
 * A year/month picker built from two NumberPickerViews, limited to 1920 through the year and month
 * when the view was constructed. Callers set the style, default date and callback before initView,
 * which reads them once to fill the pickers and install listeners. In STYLE_SPECIAL the month
 * picker has a leading placeholder position, so each position is one more than its month. Each
 * change reports the year and month through Callback, or (false, -1, -1) when either is unset.
 */
package com.ximalaya.huibenguan.android.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.tool.PickerDataUtil
import com.ximalaya.huibenguan.android.tool.YearData
import java.util.Calendar

class BirthdayView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    /**
     * The default of 2 equals STYLE_SPECIAL.
     */
    private var style = 2
    private val startYear = 1920
    private val endYear: Int
    /**
     * This is a zero-based Calendar month, used only by checkTime.
     */
    private val endMonth: Int
    private val endDate: Calendar
    private var callback: Callback? = null
    /**
     * This flag is set while the month picker's range is narrowed to the end year, so that moving
     * to another year restores the full range.
     */
    private var monthChanged = false
    private var defaultYear = -1
    /**
     * This holds a picker position, not a month. In special style, month 3 is position 4.
     */
    private var defaultMonthPosition = 1
    /**
     * Call this after selectDate, setStyel and setCallback. The style and default values are read
     * only here.
     */
    fun initView() {
        val yearPicker = findViewById<NumberPickerView>(R.id.pickerYear)
        val monthPicker = findViewById<NumberPickerView>(R.id.pickerMonth)
        var lastYear = endYear
        // When the default year is the current year, the month range starts narrowed, so the flag
        // is set to let a later year change widen it again.
        if (defaultYear == lastYear) {
            monthChanged = true
        }
        val yearData: YearData
        if (style == STYLE_NOMAL) {
            yearData = PickerDataUtil.buildYearOptionsFrom(startYear, lastYear, defaultYear)
        } else {
            // In special style the year range extends one year past the current year.
            lastYear++
            yearData = PickerDataUtil.buildYearOptions(startYear, lastYear, 2018, defaultYear)
        }
        yearPicker.displayedValues = yearData.yearLabels?.toTypedArray()
        PickerDataUtil.setPickerRange(yearPicker, startYear, lastYear, yearData.selectedIndex)
        val typeface = findViewById<TextView>(R.id.bgView).paint?.typeface
        PickerDataUtil.setPickerTypeface(yearPicker, typeface)
        setMonthDisplayNames(monthPicker)

        val isSeletLastYear = yearData.yearIndexMap?.get(yearData.selectedIndex) == endYear
        var maxMonthValue = getMaxMonthPosition(isSeletLastYear, endDate)
        monthPicker.minValue = 1
        monthPicker.maxValue = maxMonthValue
        // If the default month lies beyond the last allowed month of the end year, it falls back
        // to position 1.
        defaultMonthPosition = checkMonthPostion(defaultMonthPosition, isSeletLastYear, endDate)
        monthPicker.value = defaultMonthPosition
        PickerDataUtil.setPickerTypeface(monthPicker, typeface)

        var curYear = yearData.yearIndexMap?.get(yearData.selectedIndex) ?: -1
        var curMonthPosition = defaultMonthPosition
        var curMonth = getRealMonthFromPosition(curMonthPosition)
        // newVal is used as a key into yearIndexMap, and an unmapped value makes curYear -1.
        yearPicker.setOnValueChangedListener { _, _, newVal ->
            curYear = yearData.yearIndexMap?.get(newVal) ?: -1
            if (curYear == endYear) {
                monthChanged = true
                maxMonthValue = getMaxMonthPosition(true, endDate)
                monthPicker.maxValue = maxMonthValue
                val childMax = PickerDataUtil.buildMonthOptions(endDate).size
                if (style == STYLE_NOMAL) {
                    // Example: if childMax is 3 and the picker was at position 7, the picker
                    // resets to position 1.
                    if (curMonthPosition > childMax) {
                        monthPicker.value = 1
                        curMonthPosition = 1
                    } else {
                        monthPicker.value = curMonthPosition
                    }
                } else {
                    // Position 1 is the placeholder, so the limit moves up by one and the reset
                    // goes to position 2, the first real month.
                    if (curMonthPosition > childMax + 1) {
                        monthPicker.value = 2
                        curMonthPosition = 2
                    } else {
                        monthPicker.value = curMonthPosition
                    }
                }

            } else if (monthChanged) {
                monthChanged = false
                if (style == STYLE_NOMAL) {
                    monthPicker.maxValue = 12
                    monthPicker.value = curMonthPosition
                } else {
                    monthPicker.maxValue = 13
                    monthPicker.value = curMonthPosition
                }
            }
            // The value is read back from the picker so that the reported month reflects any reset
            // made above.
            curMonthPosition = monthPicker.value
            curMonth = getRealMonthFromPosition(curMonthPosition)
            if (curMonth == -1 || curYear == -1) {
                callback?.valueChange(false, -1, -1)
            } else {
                callback?.valueChange(true, curYear, curMonth)
            }
        }
        // curYear is shared with the year listener through the closure, so a month change reports
        // the year that listener last chose.
        monthPicker.setOnValueChangedListener { _, _, newVal ->
            curMonthPosition = newVal
            curMonth = getRealMonthFromPosition(curMonthPosition)
            if (curMonth == -1 || curYear == -1) {
                callback?.valueChange(false, -1, -1)
            } else {
                callback?.valueChange(true, curYear, curMonth)
            }
        }
    }

    // In the special style position 1 is a placeholder and maps to no month
    private fun getRealMonthFromPosition(position: Int): Int {
        if (style == STYLE_NOMAL) {
            return position
        }
        if (position == 1) {
            return -1
        }
        // Example: position 5 maps to month 4.
        return position - 1
    }

    /**
     * On overflow this returns 1 in both styles; in special style that is the placeholder
     * position.
     */
    private fun checkMonthPostion(month: Int, isLastYear: Boolean, endDate: Calendar): Int {
        var isOverflow = false
        if (isLastYear) {
            val childMax = PickerDataUtil.buildMonthOptions(endDate).size
            if (style == STYLE_NOMAL) {
                isOverflow = month > childMax
            } else {
                isOverflow = month > childMax+1
            }
        }
        if (isOverflow) {
            return 1
        }
        return month
    }

    private fun setMonthDisplayNames(monthPicker: NumberPickerView?) {
        if (style == STYLE_NOMAL) {
            monthPicker?.displayedValues = PickerDataUtil.monthNames
        } else {
            monthPicker?.displayedValues = PickerDataUtil.placeholderMonths
        }
    }

    /**
     * For the end year the count comes from buildMonthOptions, plus one in special style for the
     * placeholder. For other years it is the full name list for the style.
     */
    private fun getMaxMonthPosition(isLastYear: Boolean, endDate: Calendar): Int {
        return if (isLastYear) {
            val monthData = PickerDataUtil.buildMonthOptions(endDate)
            if (style == STYLE_NOMAL) monthData.size else monthData.size + 1
        } else if (style == STYLE_NOMAL) {
            PickerDataUtil.monthNames.size
        } else {
            PickerDataUtil.placeholderMonths.size
        }
    }

    /**
     * In normal style the month is stored as the position, and in special style it is shifted by
     * one for the placeholder. Example: month 3 becomes position 4.
     */
    fun selectDate(year: Int, month: Int) {
        defaultYear = year
        if (style == STYLE_NOMAL) {
            defaultMonthPosition = month
        } else {
            defaultMonthPosition = month + 1
        }
    }

    fun setStyel(style: Int) {
        this.style = style
    }

    fun setCallback(call: Callback) {
        callback = call
    }

    /**
     * Both months are zero-based Calendar values. Any year from 1920 to the end year passes, and
     * within the end year only months up to endMonth pass.
     */
    fun checkTime(calendar: Calendar): Boolean {
        val curYear = calendar[Calendar.YEAR]
        val curMonth = calendar[Calendar.MONTH]
        if (curYear < startYear || curYear > endYear) {
            return false
        }
        return curYear != endYear || curMonth <= endMonth
    }

    interface Callback {
        /**
         * When dateChanged is false, year and month are both -1.
         */
        fun valueChange(dateChanged: Boolean, year: Int, month: Int)
    }



    companion object {
        const val STYLE_NOMAL = 1
        const val STYLE_SPECIAL = 2
    }

    init {
        // The end date is captured once when the view is constructed, so the limits do not move if
        // the view outlives the current month.
        endDate = Calendar.getInstance()
        endYear = endDate[Calendar.YEAR]
        endMonth = endDate[Calendar.MONTH]
        inflate(context, R.layout.view_calendar_select, this)
    }
}
