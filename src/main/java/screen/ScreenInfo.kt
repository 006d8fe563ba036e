package screen

import android.content.Context
import android.util.Size

/** The size of the device's screen, in pixels. */
class ScreenInfo private constructor(val size: Size?) {
    companion object {
        @JvmStatic
        fun from(context: Context): ScreenInfo = context.resources.displayMetrics.let {
            ScreenInfo(if (it.widthPixels > 0) Size(it.widthPixels, it.heightPixels) else null)
        }
    }
}
