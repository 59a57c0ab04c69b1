/*
 * Applies a typeface to the picker's child TextViews whenever contentTextTypeface is set.
 */
package com.ximalaya.huibenguan.android.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.view.children

/**
 * The platform wheel picker, whose shown text can take the app's typeface.
 */
class NumberPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NumberPicker(context, attrs) {

    var contentTextTypeface: Typeface? = null
        set(value) {
            field = value
            // Only the direct TextView children present at the moment of setting are changed. A
            // null value gives each of them the default typeface.
            children.filterIsInstance<TextView>().forEach { it.typeface = value }
        }
}
