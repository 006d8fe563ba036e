/*
 * Formats what is typed into an EditText on top of TextFormat: NumberTextFormat groups a decimal
 * amount and adds a currency, MaskTextFormat pours digits into a # mask, and PhoneTextFormat uses
 * the region's phone mask only while the phone-mask flag is on. Their isSignificant keeps only the
 * characters that format carries over, so the base cursor logic counts the same digits before and
 * after formatting.
 */
package formatters

import android.text.InputType
import android.widget.EditText
import features.FeaturesComponent
import format.TextFormat
import regions.RegionsComponent

/**
 * A number: digits grouped by thousands, at most two decimals (none when [decimalsEnabled] is off
 * or [whole]), followed by the currency unless [plain]. [rtl] puts the currency first.
 */
class NumberTextFormat(
    editText: EditText,
    private val plain: Boolean,
    private val rtl: Boolean,
    private val decimalsEnabled: Boolean,
    private val whole: Boolean,
    private val currencyCode: String
) : TextFormat(editText) {
    private val decimals get() = decimalsEnabled && !whole

    override fun getInputType() = InputType.TYPE_CLASS_NUMBER or (if (decimals) InputType.TYPE_NUMBER_FLAG_DECIMAL else 0)

    override fun getRawText() = raw(editText.text?.toString() ?: "")

    override fun setRawText(value: String) = editText.setText(format(value))

    override fun isValid() = getRawText().let { it.isEmpty() || it.toDoubleOrNull() != null }

    override fun isSignificant(c: Char) = c.isDigit() || c == '.'

    private fun raw(text: String): String {
        val digits = StringBuilder()
        for (c in text.replace(',', '.')) {
            // Commas were turned into points first. Without decimals the first point ends the
            // number, so "12.5" reads "12". With decimals a later point is skipped, so "1.2.3"
            // reads "1.23".
            if (c.isDigit()) digits.append(c)
            else if (c == '.' && !decimals) break
            else if (c == '.' && '.' !in digits) digits.append(c)
        }
        val point = digits.indexOf(".")
        // Cuts to two decimals without rounding: "12.345" gives "12.34".
        return if (point >= 0 && digits.length - point > 3) digits.substring(0, point + 3) else digits.toString()
    }

    override fun format(text: String): String {
        val value = raw(text)
        if (value.isEmpty()) return ""
        val whole = value.substringBefore('.').trimStart('0').ifEmpty { "0" }
        // Groups from the right: "1234567" is reversed, chunked by three and reversed back to "1
        // 234 567". Leading zeros go first, so "007.5" gives "7.5".
        val grouped = whole.reversed().chunked(3).joinToString(" ").reversed() + (if ('.' in value) "." + value.substringAfter('.') else "")
        return when {
            plain || currencyCode.isEmpty() -> grouped
            rtl -> "$currencyCode $grouped"
            else -> "$grouped $currencyCode"
        }
    }
}

/** Digits put into [mask] (`#` for a digit); typing is complete when the mask is full. */
open class MaskTextFormat(
    private val rtl: Boolean,
    editText: EditText,
    private val currencyCode: String,
    private val mask: String = "#### #### #### ####"
) : TextFormat(editText) {
    override fun getInputType() = InputType.TYPE_CLASS_NUMBER

    override fun getRawText() = (editText.text?.toString() ?: "").filter(Char::isDigit).take(mask.count { it == '#' })

    override fun setRawText(value: String) = editText.setText(format(value))

    override fun isValid() = getRawText().length == mask.count { it == '#' }

    override fun isSignificant(c: Char) = c.isDigit()

    override fun format(text: String): String {
        val digits = text.filter(Char::isDigit)
        if (digits.isEmpty()) return ""
        val out = StringBuilder()
        var next = 0
        for (m in mask) {
            // Stops after the last digit, so no separator trails it: "1234" stays "1234".
            if (next == digits.length) break
            if (m == '#') out.append(digits[next++]) else out.append(m)
        }
        // Completes only when every # is filled and no digit is left over: 16 digits in the
        // default mask fire the listener, 17 do not.
        if (next == mask.count { it == '#' } && next == digits.length) typingCompleted()
        return out.toString()
    }
}

/** A phone number in the region's mask (as typed when the feature is off). */
class PhoneTextFormat(
    editText: EditText,
    private val flags: FeaturesComponent.FeatureFlags,
    regions: RegionsComponent.RegionManager,
    rtl: Boolean
) : MaskTextFormat(rtl, editText, "", regions.phoneMask) {
    override fun getInputType() = InputType.TYPE_CLASS_PHONE

    /**
     * With the flag off, the text stays as typed and typing never completes, while getRawText and
     * isValid still count the mask's digits.
     */
    override fun format(text: String) = if (flags.phoneMask) super.format(text) else text
}
