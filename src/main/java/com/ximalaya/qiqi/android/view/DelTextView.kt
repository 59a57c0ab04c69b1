package com.ximalaya.qiqi.android.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class DelTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr : Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Adding strike-through keeps all other paint flags, such as antialiasing, in place.
        // Setting it on attach applies it once the view joins a window.
        paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
    }
}
