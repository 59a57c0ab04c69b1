/*
 * Reads screen size, density and system bar heights from one Resources instance stored by init,
 * and converts between px, dp and sp. init must run before any other member, because every getter
 * and conversion reads the lateinit field, which throws UninitializedPropertyAccessException while
 * unset.
 */
package com.talreto.common.android.lib.util

import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * 屏幕相关工具类
 * 1、获取屏幕的宽高信息
 * 2、获取屏幕相关信息：Density、ScaledDensity
 * 3、屏幕像素点转换
 * 4、获取屏幕方向信息
 * 5、获取屏幕上状态栏高度、NavigationBar高度
 */
object UtilScreen {
    private lateinit var sResources: Resources

    fun init(resources: Resources) {
        sResources = resources
    }

    // 获取当前屏幕的宽度
    val screenWidth: Int get() = sResources.displayMetrics.widthPixels


    // 获取当前屏幕的高度
    val screenHeight: Int get() = sResources.displayMetrics.heightPixels

    val displayMetrics: DisplayMetrics get() = sResources.displayMetrics

    /**
     * 将px值转换为dp值，保证尺寸大小不变
     * @param pxValue 屏幕像素点
     * @return dp值
     */
    fun px2dp(pxValue: Int): Int {
        // Adding 0.5 before truncating rounds non-negative results to the nearest integer: 3 px at
        // density 2.0 gives 1.5 + 0.5 = 2.0, so 2 dp.
        return (pxValue / sResources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * 　将px值转换为sp值，保证文字大小不变
     * @param pxValue
     * @return sp值
     */
    fun px2sp(pxValue: Int): Int {
        // scaledDensity includes the user's font scale, so the same px value can give different sp
        // results as that setting changes.
        return (pxValue / sResources.displayMetrics.scaledDensity + 0.5f).toInt()
    }

    /**
     * 将dp值转换为px值，保证尺寸大小不变
     * @param dipValue
     * @return 屏幕像素点
     */
    fun dp2px(dipValue: Float): Int {
        // Example: 1.5 dp at density 2.0 gives 3.0 + 0.5 = 3.5, which truncates to 3 px.
        return (dipValue * sResources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * 　将sp值转换为px值，保证文字大小不变
     * @param spValue
     * @return 屏幕像素点
     */
    fun sp2px(spValue: Float): Int {
        return (spValue * sResources.displayMetrics.scaledDensity + 0.5f).toInt()
    }

    /**
     * 获取屏幕方向
     * @return 0 竖屏(正方形)， 1 竖屏(长方形)， 2 横屏
     */
    val screenOrientation: Int
        get() {
            val width: Int = screenWidth
            val height: Int = screenHeight

            // For example, a width of 1080 and a height of 2340 gives 1.
            return when {
                width == height -> {
                    0 // 竖屏(正方形)
                }
                width < height -> {
                    1 // 竖屏(长方形)
                }
                else -> {
                    2 // 横屏
                }
            }
        }

    /**
     * 获取状态栏高度，这种方式得到的是以像素为单位的值，此时可以考虑用px2dp()转化为dp值
     */
    val statusBarHeight: Int
        get() {
            // getIdentifier returns 0 when the platform has no such dimen, and
            // getDimensionPixelSize then throws Resources.NotFoundException.
            val resourceId = sResources.getIdentifier("status_bar_height", "dimen", "android")

            return sResources.getDimensionPixelSize(resourceId)
        }

    /**
     * 获取Navigation Bar的高度。
     */
    val navigationBarHeight: Int
        get() {
            val resourceId = sResources.getIdentifier("navigation_bar_height", "dimen", "android")

            return sResources.getDimensionPixelSize(resourceId)
        }
}
