package com.priravik.shared.feature.formated_edit_text.ui

/** How a [FormatEditText] formats what is typed; the XML attribute formatType gives its index. */
sealed class FormatType {
    object Plain : FormatType()
    object Money : FormatType()
    object MoneyWhole : FormatType()
    /** A number with [decimals] decimals; [enabled]: typed digits fill it from the right. */
    data class Decimal @JvmOverloads constructor(val decimals: Int = 2, val enabled: Boolean = false) : FormatType()
    object Mask : FormatType()
    object Phone : FormatType()
    /** A whole number. */
    object Whole : FormatType()

    companion object {
        fun fromIndex(index: Int): FormatType = listOf(Plain, Money, MoneyWhole, Decimal(enabled = true), Mask, Phone, Whole)[index]
    }
}
