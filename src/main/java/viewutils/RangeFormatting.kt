package viewutils

import android.content.Context
import androidx.annotation.StringRes

object RangeFormatting {
    /** The allowed range: "from [min] to [max]", or only the bound there is (empty without any). */
    @JvmStatic
    fun formatRange(context: Context, max: String?, min: String?, @StringRes between: Int, @StringRes from: Int, @StringRes to: Int): String = when {
        min != null && max != null -> context.getString(between, min, max)
        min != null -> context.getString(from, min)
        max != null -> context.getString(to, max)
        else -> ""
    }
}
