package theme

import android.content.Context
import android.util.TypedValue

/** Colours of the context's theme, by attribute. */
object ThemeColors {
    @JvmStatic
    fun getColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        // resolveAttribute with resolveRefs set to true follows references. A resource id means a
        // colour resource to load; otherwise data holds the colour itself.
        return if (context.theme.resolveAttribute(attr, value, true)) {
            // An attribute the theme lacks yields a fixed opaque fallback colour.
            if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
        } else 0xFFEEEEEE.toInt()
    }
}
