package bp

import com.priravik.driver.R

/** String resource ids the social pages screen names through this object. */
object Strings {
    @JvmField
    val toolbar_title = R.string.social_pages_title

    @JvmField
    val error_default = R.string.open_error

    @JvmField
    val error_alternative = R.string.call_error
}
