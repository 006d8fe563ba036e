package colormarker

/** A colour a filter can be marked with ([hex], "#RRGGBB"). */
data class MarkerColor(val hex: String)

/** A colour of a picker, and whether it is the chosen one. */
data class ColorMarker(val color: MarkerColor, val isSelected: Boolean)
