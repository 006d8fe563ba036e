/*
 * Lets code call the dimens conversions as Context extensions.
 */
package dimensions

import android.content.Context

fun Context.dpToPx(dp: Int): Int = dimens.dpToPx(this, dp)

fun Context.spToPx(sp: Int): Float = dimens.spToPx(this, sp)
