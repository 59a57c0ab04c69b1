/*
 * Shows, hides and suppresses the soft keyboard through InputMethodManager, and watches global
 * layout passes to infer whether the keyboard is open and how tall it is. Both layout-based
 * methods measure the gap between the root view's height and the bottom of the visible window
 * frame, and treat a gap larger than a quarter of that height as an open keyboard.
 * doMonitorSoftKeyboard leaves its listener attached and returns it so the caller can remove it.
 * getSoftKeyboardHeight removes its own listener after the first open reading.
 */
package com.talreto.common.android.lib.util

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.lang.reflect.Method

object UtilKeyboard {
    private val TAG = this::class.java.simpleName

    /**
     * 显示虚拟键盘
     *
     * @param context
     * @param view
     */
    fun showSoftInput(context: Context, view: View) {
        // The view is made focusable and given focus before the request, so that showSoftInput has
        // a focused target; SHOW_FORCED asks for the keyboard even without an explicit user
        // action.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
        val manager: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(view, InputMethodManager.SHOW_FORCED)
    }

    /**
     * 隐藏虚拟键盘
     *
     * @param context
     * @param view
     */
    fun hideSoftInput(context: Context, view: View) {
        val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hiding works through the given view's window token, so the view must be in the window
        // whose keyboard is showing; the flags are 0.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 关闭editText中的系统键盘。
     *
     * @param editText 该editText
     */
     fun hideSystemSoftKeyboard(editText: EditText?) {
        // Below Honeycomb the input type is cleared. Otherwise setShowSoftInputOnFocus(false) is
        // called reflectively, so the field keeps its input type but focus no longer opens the
        // keyboard. Every failure is printed and ignored, including the one a null editText causes
        // at invoke.
        if (!UtilBuild.isUpHoneycomb()) {
            editText?.inputType = EditorInfo.TYPE_NULL
        } else {
            val cls: Class<EditText> = EditText::class.java
            val setShowSoftInputOnFocus: Method?
            try {
                setShowSoftInputOnFocus =
                    cls.getMethod("setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType)
                setShowSoftInputOnFocus.setAccessible(true)
                setShowSoftInputOnFocus.invoke(editText, false)
            } catch (e: SecurityException) {
                e.printStackTrace()
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 监测软键盘显示隐藏。
     *
     * @param onShowListener 监测变化
     */
    fun doMonitorSoftKeyboard(
        rootView: View,
        onShowListener: (Boolean, Int) -> Unit
    ): OnGlobalLayoutListener {
        val layoutListener = OnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val screenHeight = rootView.rootView.height
            // 输入键盘的高度
            val heightDiff = screenHeight - r.bottom
            UtilLog.d(TAG, r.bottom, screenHeight, heightDiff)
            // This fires on every layout pass, not only when visibility changes, so the callback
            // can repeat the same state.
            onShowListener.invoke(heightDiff > screenHeight / 4, heightDiff)
        }
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        // The listener stays registered until the caller removes this returned object from the
        // view tree observer.
        return layoutListener
    }

    /**
     * 获取软键盘高度。
     *
     * @param onGetSoftHeight 获取高度回调
     */
    fun getSoftKeyboardHeight(rootView: View, onGetSoftHeight: (Int) -> Unit) {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(
            object : OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val r = Rect()
                    rootView.getWindowVisibleDisplayFrame(r)
                    val screenHeight = rootView.rootView.height
                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    val keypadHeight = screenHeight - r.bottom
                    // Layout passes with the keyboard closed do nothing. After the first open
                    // reading the listener removes itself, so the height is reported once.
                    if (keypadHeight > screenHeight / 4) {
                        // keyboard is opened
                        onGetSoftHeight(keypadHeight)
                        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            })
    }
}
