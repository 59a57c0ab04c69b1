/*
 * Numeric helpers: abs overloads, half-up rounding of doubles, and formatting of numbers into
 * strings.
 */
package com.talreto.common.android.lib.util

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

fun abs(value: Int): Int = Math.abs(value)

fun abs(value: Double): Double = Math.abs(value)

fun abs(value: Long): Long = Math.abs(value)

fun abs(value: Float): Float = Math.abs(value)

/**
 * 对double数据进行取精度.
 * 四舍五入
 *
 * @param value double数据.
 * @param scale 精度位数(保留的小数位数).
 * @return 精度计算后的数据.
 */
fun roundHalfUpExact(value: Double, scale: Int = 2): Double {
    // The value is first cut to four decimals as text, which drops the double's binary error
    // before rounding. Example: 1.005 becomes "1.0050" and rounds to 1.01, while roundHalfUp gives
    // 1.0 because BigDecimal(1.005) is slightly below 1.005. A scale above 4 cannot recover digits
    // past the fourth.
    val exactValue = String.format(Locale.US, "%.4f", value)
    val bigValue = BigDecimal(exactValue)
    return bigValue.setScale(scale, RoundingMode.HALF_UP).toDouble()
}

/**
 * 对double数据进行取精度.
 * 四舍五入
 *
 * @param value double数据.
 * @param scale 精度位数(保留的小数位数).
 * @return 精度计算后的数据.
 */
fun roundHalfUp(value: Double, scale: Int = 2): Double {
    // BigDecimal(Double) keeps the exact binary value, so values that look like halves may round
    // down.
    val bigValue = BigDecimal(value)
    return bigValue.setScale(scale, RoundingMode.HALF_UP).toDouble()
}

/**
 * 获取指定位数(位数大于整数位数的话，不够补0显示)，以上或者以下显示
 */
fun coverFormat(showNum: Int, length: Int = 2, fillChar: Int = 0, position: String = "FILL_LEFT"): String {
    // The decimal string of showNum is passed to autoFill with fillChar turned into a string; for
    // example, fillChar 0 becomes "0".
    return showNum.toString().autoFill(length, fillChar.toString(), position)
}

const val format1 = "%.1f"
const val format2 = "%.2f"

/**
 * 按指定格式格式化double数据
 */
fun decimalFormat(showNum: Double, format: String = format2): String {
    // No Locale is given, so the default locale decides the decimal separator, which can be a
    // comma. roundHalfUpExact pins Locale.US instead.
    return String.format(format, (showNum))
}
