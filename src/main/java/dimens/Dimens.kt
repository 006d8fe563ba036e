package dimens

import android.content.Context
import kotlin.math.roundToInt

/** [value] dp in pixels. */
fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density).roundToInt()
