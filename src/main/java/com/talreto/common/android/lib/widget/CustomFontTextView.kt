/*
 * Every constructor calls the matching AppCompatTextView constructor and then applies the shared
 * typeface, so views inflated from XML and views built in code look the same.
 */
package com.talreto.common.android.lib.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.talreto.common.android.lib.FineLib

/**
 * TextView that shows the app's custom font ([FineLib.customFontTf]) when one is set.
 */
open class CustomFontTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        applyFont()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyFont()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyFont()
    }

    private fun applyFont() {
        // When FineLib has no custom font, the view keeps the typeface from its attributes or
        // style.
        FineLib.getCustomFontTf()?.let { typeface = it }
    }
}
