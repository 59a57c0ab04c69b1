/*
 * Activity extensions for a see-through status bar, window dimming and brightness, and app
 * visibility. The window helpers change the window's flags or attributes directly, and JvmName
 * fixes the Java class name these functions are exposed under.
 */
@file:JvmName("UtilActivityKt")

package com.talreto.common.android.lib.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

fun Activity.transparentStatusBar(lightStatusBar: Boolean = true) {
    window.apply {
        //取消透明状态栏标志位 防止部分手机透明
        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        //设置状态栏颜色
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        //6.0以上状态栏白底黑字
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lightStatusBar) {
                // Each assignment replaces all earlier system UI flags. LAYOUT_FULLSCREEN lets
                // content draw behind the status bar, and the light flag darkens its icons.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } else {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
            // The light navigation bar flag is added on 8.0 and later whatever lightStatusBar
            // says, ORed onto the value just set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0
                //设置navigationBar为浅色
                decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
        } else {
            // Below 6.0 there is no light status bar flag, so lightStatusBar has no effect.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        //状态栏颜色
        statusBarColor = Color.TRANSPARENT
    }
}
/**
 * 设置背景半透明，alpha：0.0-1.0
 */
fun Activity.alphaBackground(alpha: Float) {
    // Assigning attributes back through the window setter is what applies the new alpha. 0.0 is
    // fully transparent and 1.0 is opaque.
    window.attributes = window.attributes.apply {
        this.alpha = alpha
    }
}
/**
 * app是否可见
 */
fun Activity.isAppVisible(): Boolean {
    // This is process-wide: it ignores the receiver and is true while any of the app's activities
    // is started or resumed.
    return ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
}

/**
 *  获取当前窗口亮度（0.0~1.0）,-1(表示采用系统默认)
 */
fun Activity.getWindowBrightness(): Float {
    return window.attributes.screenBrightness
}

/**
 *  设置当前窗口亮度（0.0~1.0），超出范围时设为-1(表示采用系统默认)
 */
fun Activity.setWindowBrightness(brightness: Float) {
    window.attributes = window.attributes.apply {
        // Values outside 0..1 become -1, so 1.5 or -0.2 fall back to the system brightness, while
        // exactly 0 and 1 are kept.
        screenBrightness = if (brightness > 1 || brightness < 0) -1f else brightness
    }
}
