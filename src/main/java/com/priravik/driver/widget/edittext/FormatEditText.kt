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
}
