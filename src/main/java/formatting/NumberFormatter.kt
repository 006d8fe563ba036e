package formatting

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Numbers as the driver reads them: up to two decimals, none when whole. */
class NumberFormatter(locale: Locale = Locale.getDefault()) {
    private val format = DecimalFormat("0.##", DecimalFormatSymbols.getInstance(locale))

    fun format(value: Double): String = format.format(value)
}
