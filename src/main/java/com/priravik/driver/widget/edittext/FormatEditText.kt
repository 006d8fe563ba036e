package com.priravik.driver.widget.edittext

import android.content.Context
import android.util.AttributeSet

/** The formatting input ([com.priravik.shared.feature.formated_edit_text.ui.FormatEditText]) under the name the driver screens use. */
open class FormatEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : com.priravik.shared.feature.formated_edit_text.ui.FormatEditText(context, attrs)
