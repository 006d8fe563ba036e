package com.priravik.driver.feature.gasstations.station

import com.priravik.driver.widget.edittext.FormatEditText

/** An amount field: reports the driver's edits to [onEdited]; [setText] fills it from the view model without reporting back. */
class AmountInputDelegate(private val field: FormatEditText, private val onEdited: () -> Unit) {
    private var filling = false

    init {
        field.textChangedListener = { if (!filling) onEdited() }
    }

    fun setText(text: String?) {
        if (field.rawText == text.orEmpty()) return
        filling = true
        field.rawText = text.orEmpty()
        filling = false
    }
}
