package units

import android.content.Context
import kotlin.math.roundToInt

object Dimensions {
    /** [dp] in pixels of the context's screen. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}

object DimensionHelper {
    fun dp(context: Context, dp: Int): Int = Dimensions.dpToPx(context, dp)
}
