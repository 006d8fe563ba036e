/*
 * An EditText that reformats its own text after each edit, using a format type taken from the XML
 * attributes or set later in code. Construction reads the formatType and decimalsEnabled
 * attributes, builds a TextFormat through setFormatType, and attaches a watcher. After each edit
 * the watcher asks that TextFormat for the new string and cursor position, puts the result back
 * without re-entering itself, and then notifies textChangedListener. Input type, raw text and
 * validity all come from whichever TextFormat is current, so setFormatType has to run before any
 * of them is read; the init block does this.
 */
package com.priravik.shared.feature.formated_edit_text.ui

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import attributes.AttributeReader
import currency.CurrencyComponent
import features.FeaturesComponent
import format.TextFormat
import formatedittext.R
import formatters.MaskTextFormat
import formatters.NumberTextFormat
import formatters.PhoneTextFormat
import java.util.Locale
import language.AppLanguage
import regions.RegionsComponent
import watchers.SimpleTextWatcher

open class FormatEditText(
    context: Context, attributeSet: AttributeSet?
) : AppCompatEditText(context, attributeSet) {

    private lateinit var textFormat: TextFormat
    /**
     * Holds -1 when the attribute is absent, and init maps that to Plain.
     */
    private val formatTypeIndex: Int = AttributeReader.getInt(
        context, attributeSet, R.styleable.FormatEditText, R.styleable.FormatEditText_formatType, -1
    )
    /**
     * Defaults to true and is passed to the Money, MoneyWhole and Decimal formats; Whole always
     * passes false instead.
     */
    private val decimalsEnabled: Boolean = AttributeReader.getBoolean(
        context, attributeSet, R.styleable.FormatEditText, R.styleable.FormatEditText_decimalsEnabled, true
    )

    /**
     * The setter hands the listener to the current format, and setFormatType re-applies the stored
     * value to each new format, so the listener survives a change of format.
     */
    var typingCompletedListener: () -> Unit = {}
        set(value) {
            textFormat.setTypingCompletedListener(value)
            field = value
        }
    var textChangedListener: ((String) -> Unit)? = null

    /**
     * replaceTextSilently removes and re-adds this exact instance, so it must remain a single
     * object.
     */
    private val textFormatWatcher by lazy { TextFormatWatcher() }

    init {
        // If the attribute is missing (-1), the field falls back to FormatType.Plain.
        val formatType = formatTypeIndex.takeIf { it != -1 }
            ?.let { FormatType.fromIndex(it) } ?: FormatType.Plain

        applyFormatGravity(formatType)
        setFormatType(formatType)
        addTextChangedListener(textFormatWatcher)
    }

    /**
     * The keyboard type follows the active format, so changing the format type also changes the
     * input type reported here.
     */
    override fun getInputType(): Int {
        return textFormat.getInputType()
    }

    val getTextFormat: TextFormat
        get() = textFormat

    /**
     * The getter and setter both delegate to the current format with no conversion in this class.
     */
    var rawText: String
        get() = textFormat.getRawText()
        set(value) {
            textFormat.setRawText(value)
        }

    fun isFormatValid() = textFormat.isValid()

    private lateinit var formatType: FormatType

    /**
     * Only the formatter is swapped: existing text is not reformatted and gravity is not
     * re-applied. The currency code is read again on every call.
     */
    fun setFormatType(formatType: FormatType) {
        this.formatType = formatType
        val currencyData = CurrencyComponent.get(context).currencySettings().value
        textFormat = when (formatType) {
            FormatType.Plain -> TextFormat(this)
            FormatType.Money -> NumberTextFormat(this, false, isRtlLocale(), decimalsEnabled, false, currencyData.currencyCode())
            FormatType.MoneyWhole -> NumberTextFormat(this, false, isRtlLocale(), decimalsEnabled, true, currencyData.currencyCode())
            is FormatType.Decimal -> NumberTextFormat(this, true, isRtlLocale(), decimalsEnabled, false, currencyData.currencyCode())
            FormatType.Mask -> MaskTextFormat(isRtlLocale(), this, currencyData.currencyCode())
            FormatType.Whole -> NumberTextFormat(this, true, isRtlLocale(), false, true, currencyData.currencyCode())
            FormatType.Phone -> PhoneTextFormat(
                this,
                FeaturesComponent.get(context).featureFlags().value,
                RegionsComponent.get(context).regionManager().value,
                isRtlLocale()
            )
        }
        // Re-attaches the stored listener, because the new format does not otherwise know about
        // it.
        textFormat.setTypingCompletedListener(typingCompletedListener)
    }

    private inner class TextFormatWatcher : SimpleTextWatcher() {
        /**
         * Written in onTextChanged and read in the afterTextChanged that follows; it is true when
         * one change inserts more than one character, for example a paste.
         */
        private var multiCharChange: Boolean = false

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            multiCharChange = count > 1
        }

        override fun afterTextChanged(editable: Editable?) {
            var newStr: String
            val cursorPosition: Int?
            val type = formatType
            // Enabled Decimal input is first rebuilt from digits only by formatDecimal and then
            // formatted, and the cursor is always placed at the end.
            if (type is FormatType.Decimal && type.enabled) {
                newStr = formatDecimal(editable, type)
                newStr = textFormat.format(newStr)

                cursorPosition = newStr.length
            } else {
                val strBeforeChange = "$editable"
                newStr = textFormat.format(strBeforeChange)
                // If getCursorPosition throws, the result is null and the cursor stays wherever
                // setText leaves it.
                cursorPosition = try {
                    textFormat.getCursorPosition(strBeforeChange, newStr, multiCharChange)
                } catch (ignored: Throwable) {
                    null
                }
            }

            // Skipping setText when formatting changed nothing avoids resetting the cursor on
            // edits the format already accepts.
            if (this@FormatEditText.text.toString() != newStr) {
                // Detaching the watcher during setText stops this change from triggering another
                // formatting pass.
                replaceTextSilently(newStr)
                cursorPosition?.let {
                    try {
                        setSelection(it)
                    } catch (ignored: Throwable) {
                    }
                }
            }

            // Runs after every edit, including edits that were left unchanged, and receives the
            // formatted string rather than the raw one.
            textChangedListener?.invoke(newStr)
        }
    }

    private fun replaceTextSilently(text: String) {
        removeTextChangedListener(textFormatWatcher)
        setText(text)
        addTextChangedListener(textFormatWatcher)
    }

    // Keeps only the digits, pads with leading zeros and puts the point before the last [FormatType.Decimal.decimals] digits.
    private fun formatDecimal(editable: Editable?, it: FormatType.Decimal): String {
        // Returns empty when decimals is 0, the input is empty, or the first character is not a
        // digit, e.g. "-5".
        if (it.decimals == 0 || editable.isNullOrEmpty() || !editable.first().isDigit())
            return ""

        val strBuilder = StringBuilder()
        val zeroesBuilder = StringBuilder()

        for (c in editable) {
            if (c.isDigit())
                zeroesBuilder.append(c)
        }

        // With decimals=2: the digits "5" are padded with 2-1+1=2 zeros to "005", then the point
        // goes in at index 1 to give "0.05". The digits "1234" need no padding and become "12.34".
        // Padding guarantees at least one digit before the point.
        if (zeroesBuilder.length <= it.decimals)
            strBuilder.append("0".repeat(it.decimals - zeroesBuilder.length + 1))
        strBuilder.append(zeroesBuilder)
        strBuilder.insert(strBuilder.length - it.decimals, ".")
        return strBuilder.toString()
    }


    /**
     * Text direction is always LTR. In an RTL locale, number and phone types align to the start
     * and every other type aligns to the end.
     */
    private fun applyFormatGravity(formatType: FormatType) {
        textDirection = View.TEXT_DIRECTION_LTR
        layoutDirection = View.LAYOUT_DIRECTION_LOCALE

        if (isRtlLocale()) {
            gravity = when (formatType) {
                is FormatType.Money, is FormatType.Decimal,
                is FormatType.MoneyWhole, is FormatType.Phone -> Gravity.START
                else -> Gravity.END
            }
        }
    }

    /**
     * The default Locale is read on every call, so a locale change affects later format and
     * gravity choices.
     */
    private fun isRtlLocale(): Boolean {
        return AppLanguage.fromLocale(Locale.getDefault()).isRtl()
    }

    companion object
}
