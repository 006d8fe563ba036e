package dimens

import android.content.Context
import android.util.TypedValue
import kotlin.math.roundToInt

/** [value] dp in pixels. */
fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density).roundToInt()

/** [dp] in pixels of the context's screen. */
fun dpToPx(context: Context, dp: Int): Int = context.dp(dp)

/** [sp] in pixels of the context's screen, with the driver's font scale. */
fun spToPx(context: Context, sp: Int): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), context.resources.displayMetrics)
