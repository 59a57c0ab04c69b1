/*
 * Reformats the field's text after every edit. The watcher runs the companion's formatPhone over
 * the whole text and writes the result back only when it differs, so typing, deleting and pasting
 * all end in the grouped form.
 */
package com.talreto.common.android.lib.widget

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Phone number field that groups the 11 digits as "3 4 4" with spaces (13 characters in all).
 */
class CustomPhoneEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        addTextChangedListener(object : DefaultTextWatcher() {
            // Guards against re-entry, because calling replace inside afterTextChanged fires this
            // same watcher again.
            private var formatting = false

            override fun afterTextChanged(s: Editable?) {
                if (formatting || s == null) return
                val formatted = formatPhone(s.toString())
                if (formatted != s.toString()) {
                    formatting = true
                    s.replace(0, s.length, formatted)
                    formatting = false
                }
            }
        })
    }

    companion object {
        private const val MAX_DIGITS = 11

        /** Keeps up to 11 digits and puts a space after the 3rd and the 7th. */
        fun formatPhone(text: String): String {
            val digits = text.filter { it.isDigit() }.take(MAX_DIGITS)
            val sb = StringBuilder()
            // For "13812345678", a space goes in before index 3 and before index 7, giving "138
            // 1234 5678". Pasted text with dashes or extra digits is first stripped to digits and
            // cut to 11.
            digits.forEachIndexed { index, c ->
                if (index == 3 || index == 7) sb.append(' ')
                sb.append(c)
            }
            return sb.toString()
        }
    }
}
