package mapcore

import com.carto.graphics.Color

/** Android colours for the map renderer. */
object CartoColors {
    @JvmStatic
    fun toCartoColor(color: Int): Color = Color(color)
}
