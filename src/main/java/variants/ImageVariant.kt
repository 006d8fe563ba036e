package variants

import android.content.Context
import uikit.isDarkTheme

/** Which version of a picture suits the screen: the one for a light or for a dark theme (its file name's [suffix]). */
enum class ImageVariant(val suffix: String) {
    LIGHT("light"),
    DARK("dark");

    companion object {
        fun of(context: Context) = if (context.isDarkTheme()) DARK else LIGHT
    }
}
