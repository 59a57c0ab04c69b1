/*
 * Builds a linked year and month picker from an inflated layout and reports each change of
 * selection through Callback. Callers set the style first and then the default date, since
 * selectDate and initView both read style. They then call initView, which fills both pickers and
 * installs listeners that share the current year, month position and month through captured
 * locals. In the special style the month picker has an extra leading position that maps to month
 * -1. Choosing the current calendar year cuts the month range to BirthdayUtil.getMonthsUntil, and
 * picking another year restores the full range.
 */
package com.ximalaya.qiqi.android.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.RelativeLayout
import android.widget.TextView
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.ResIds
import com.ximalaya.qiqi.android.tool.BirthdayUtil
import com.ximalaya.qiqi.android.tool.PickerData
import java.util.Calendar

class BirthdayView(context : Context?, attrs : AttributeSet?) : RelativeLayout(context, attrs) {
    private var callback: BirthdayView.Callback? = null
    /**
     * True while the current calendar year is selected, so that a later switch to another year
     * knows it must restore the full month range.
     */
    private var monthChanged = false
    private var defaultYear = -1
    /**
     * This is a picker position, not a month: in the special style it is the month plus one, and
     * position 1 means no month.
     */
    private var defaultMonthPosition = 1

    private var style = STYLE_SPECIAL

    init {
        inflate(context, R.layout.view_calendar_select, this)
    }

    fun initView() {
        val yearPicker = findViewById<NumberPickerView>(R.id.pickerYear)
        val monthPicker = findViewById<NumberPickerView>(R.id.pickerMonth)

        val endDate = Calendar.getInstance()
        val endYear = endDate[Calendar.YEAR]
        // Starting on the current year means the month range is already cut, so the flag must be
        // set before the first switch away from it.
        if (defaultYear == endYear) {
            monthChanged = true
        }

        var maxYear = endYear
        var yearData : PickerData
        if (style == STYLE_NOMAL) {
            yearData = BirthdayUtil.buildYearData(2008, maxYear, defaultYear)
        } else {
            // The special style lists one year past the current one, and the year picker range
            // uses this raised maximum too.
            maxYear++
            yearData = BirthdayUtil.buildSpecialYearData(2008, maxYear, 2018, defaultYear)
        }

        yearPicker.setDisplayedValues(yearData.displayList?.toTypedArray())
        BirthdayUtil.initYearPicker(yearPicker, 2008, maxYear, yearData.selectedPosition)
        val tvEdit = findViewById<TextView>(ResIds.ViewIds.bgView)
        val textStyle = tvEdit.paint?.typeface

        BirthdayUtil.setPickerTypeface(yearPicker, textStyle)
        setMonthDisplayNames(monthPicker)
        var isCurrentYear = false
        yearData.displayrMap?.get(yearData.selectedPosition)?.let {
            isCurrentYear = it == endYear
        }
        var maxMonthValue = getMaxMonthPosition(isCurrentYear, endDate)
        monthPicker.minValue = 1
        monthPicker.maxValue = maxMonthValue
        // A default position past the last allowed month of the current year falls back to 1. For
        // example, with 4 months so far, normal position 7 becomes 1.
        defaultMonthPosition = checkMonthPostion(defaultMonthPosition, isCurrentYear, endDate)
        monthPicker.value = defaultMonthPosition
        BirthdayUtil.setPickerTypeface(monthPicker, textStyle)

        // Both listeners capture these locals, so the month listener sees the year chosen last; -1
        // marks an invalid year or month.
        var curYear = yearData.displayrMap?.get(yearData.selectedPosition) ?: -1
        var curMonthPosition = defaultMonthPosition
        var curMonth = getRealMonthFromPosition(curMonthPosition)
        yearPicker.setOnValueChangedListener { toBePickView, oldVal, newVal ->
                curYear = yearData.displayrMap?.get(newVal) ?: -1
                Log.d("--yanjun", " maxmonth year change $oldVal $newVal $curYear $endYear")
                //选中当前年份时
                if (curYear == endYear) {
                    monthChanged = true
                    maxMonthValue = getMaxMonthPosition(true, endDate)
                    monthPicker.maxValue = maxMonthValue
                    val list = BirthdayUtil.getMonthsUntil(endDate)
                    if (style == STYLE_NOMAL) {
                        Log.d("--yanjun", " maxmonth aaaa-noamal  -- $maxMonthValue $curMonthPosition ${list.size}")
                        // A position beyond the current month is clamped to the first month, and
                        // curMonth is recomputed because the selection changed.
                        if (curMonthPosition > list.size) {
                            monthPicker.value = 1
                            curMonthPosition = 1
                            curMonth = getRealMonthFromPosition(curMonthPosition)
                        } else {
                            monthPicker.value = curMonthPosition
                        }
                    } else {
                        // The limit is one higher because of the extra leading position, and
                        // clamping goes to position 2, the first real month. For example, with 4
                        // months so far, position 9 becomes 2 and curMonth becomes 1.
                        if (curMonthPosition > list.size + 1) {
                            monthPicker.value = 2
                            curMonthPosition = 2
                            curMonth = getRealMonthFromPosition(curMonthPosition)
                        } else {
                            monthPicker.value = curMonthPosition
                        }
                    }

                    //从当前年份变成其他年份时
                } else if (monthChanged) {
                    monthChanged = false
                    if (style == STYLE_NOMAL) {
                        Log.d("--yanjun", " maxmonth  -- normal $curMonthPosition")
                        // The normal style has twelve positions and the special style thirteen;
                        // the kept position is still in range because it fitted the shorter range.
                        monthPicker.maxValue = 12
                        monthPicker.value = curMonthPosition
                    } else {
                        Log.d("--yanjun", " maxmonth -- spec   $curMonthPosition")
                        monthPicker.maxValue = 13
                        monthPicker.value = curMonthPosition
                    }
                }
                // An invalid year, or the special style's no-month position, is reported as valid
                // false with -1 for both values.
                if (curMonth == -1 || curYear == -1) {
                    callback?.valueChange(false, -1, -1)
                } else {
                    callback?.valueChange(true, curYear, curMonth)
                }
            }

        monthPicker.setOnValueChangedListener { toBePickView, oldVal, newVal ->
                curMonthPosition = newVal
                curMonth = getRealMonthFromPosition(curMonthPosition)
                if (curMonth == -1 || curYear == -1) {
                    callback?.valueChange(false, -1, -1)
                } else {
                    callback?.valueChange(true, curYear, curMonth)
                }
            }

    }

    /**
     * Normal style maps positions directly to months, while special style shifts them by one. For
     * example, position 1 gives -1 and position 5 gives month 4.
     */
    private fun getRealMonthFromPosition(position : Int) : Int {
        if (style == STYLE_NOMAL) {
            return position
        }

        if (position == 1) {
            return -1
        }
        return position - 1
    }

    private fun checkMonthPostion(position : Int, isCurrentYear : Boolean, calendar : Calendar) : Int {
        if (isCurrentYear) {
            val list = BirthdayUtil.getMonthsUntil(calendar)
            if (style == STYLE_NOMAL) {
                if (position > list.size) {
                    return 1
                }
            } else {
                if (position > list.size + 1) {
                    return 1
                }
            }
        }
        return position
    }

    private fun setMonthDisplayNames(monthPicker : NumberPickerView?) {
        if (style == STYLE_NOMAL) {
            monthPicker?.setDisplayedValues(BirthdayUtil.getMonthNames())
        } else {
            monthPicker?.setDisplayedValues(BirthdayUtil.getSpecialMonthNames())
        }
    }

    private fun getMaxMonthPosition(isCurrentYear : Boolean, calendar: Calendar) : Int {
        if (isCurrentYear) {
            // For example, with 6 months so far this gives 6 in the normal style and 7 in the
            // special style; for other years it gives the length of the full name list.
            val list = BirthdayUtil.getMonthsUntil(calendar)
            return if (style == STYLE_NOMAL) {
                list.size
            } else {
                list.size + 1
            }
        } else {
            return if (style == STYLE_NOMAL) {
                BirthdayUtil.getMonthNames().size
            } else {
                BirthdayUtil.getSpecialMonthNames().size
            }
        }
    }

    /**
     * 可以默认选中日期
     */
    fun selectDate(defaultYear : Int, defaultMonthPosition : Int) {
        this.defaultYear = defaultYear
        if (style == STYLE_NOMAL) {
            this.defaultMonthPosition = defaultMonthPosition
        } else {
            // Turns the month into a special-style position by adding one, so the style must be
            // set before this call.
            this.defaultMonthPosition = defaultMonthPosition + 1
        }
    }

    fun setStyel(style : Int) {
        this.style = style
    }

    fun setCallback(call : BirthdayView.Callback) {
        this.callback = call
    }

    interface Callback {
        fun valueChange(valid : Boolean, year : Int, month : Int)
    }

    companion object {
        const val STYLE_NOMAL = 1
        const val STYLE_SPECIAL = 2
    }
}
