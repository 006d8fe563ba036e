package design

/** The theme attributes the design system's colours come from. */
object ThemeAttrs {
    @JvmField
    val viewBackground = android.R.attr.colorBackground

    @JvmField
    val mapBackground = android.R.attr.colorBackground
}
