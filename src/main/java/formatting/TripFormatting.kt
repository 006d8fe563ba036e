/*
 * Turns trip values into display text. Seats and price fall back to a hint or the "not selected"
 * string when null, and the date and time are written in the region's locale.
 */
package formatting

import android.content.Context
import domain.RegionalSettings
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import money.PriceFormatter
import texts.R

/**
 * Only null falls back to the hint; zero seats are still formatted.
 */
fun formatSeats(numberFormat: NumberFormat, seats: Int?, hint: String): String = seats?.let(numberFormat::format) ?: hint

@Suppress("UNUSED_PARAMETER")
fun formatDate(context: Context, calendar: Calendar, settings: RegionalSettings): String =
    SimpleDateFormat("d MMMM yyyy", settings.locale).format(calendar.time)

/**
 * Always 24-hour "HH:mm", whatever the locale.
 */
fun formatTime(calendar: Calendar, settings: RegionalSettings): String = SimpleDateFormat("HH:mm", settings.locale).format(calendar.time)

/** The price with its currency, or "not selected" without one. */
fun formatPrice(formatter: PriceFormatter, context: Context, price: String?, currency: String): String =
    price?.let { formatter.format(it, currency) } ?: context.getString(R.string.shared_intercity_not_selected)
