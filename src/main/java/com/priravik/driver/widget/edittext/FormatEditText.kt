package com.priravik.driver.widget.edittext

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The input for sums, codes and numbers. [rawText] is the value as typed, which screens read and
 * restore; this widget adds no formatting of its own.
 */
open class FormatEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    var rawText: String
        get() = text?.toString() ?: ""
        set(value) {
            setText(value)
        }

    /** Hears the raw text after each change. */
    var textChangedListener: ((String) -> Unit)? = null

    init {
        addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: android.text.Editable?) {
                textChangedListener?.invoke(rawText)
            }
        })
    }
}
