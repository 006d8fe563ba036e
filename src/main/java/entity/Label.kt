package entity

/**
 * A recognised label and how sure the recogniser is of it.
 */
data class Label(val name: String, val percentage: Float)
