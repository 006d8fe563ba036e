package domain

import java.text.DecimalFormatSymbols
import java.util.Locale

/** One of the driver's cars. */
data class Car(val id: Long, val name: String)

/** How the region writes dates and numbers: its [locale], and whether digits are the locale's own. */
data class RegionalSettings(val locale: Locale) {
    val usesLocalDigits: Boolean get() = DecimalFormatSymbols.getInstance(locale).zeroDigit != '0'
}
