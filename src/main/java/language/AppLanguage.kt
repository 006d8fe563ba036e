package language

import java.util.Locale

/** The app's language, as a locale gives it. */
class AppLanguage private constructor(private val code: String) {
    fun isRtl() = code in setOf("ar", "fa", "he", "iw", "ur")

    companion object {
        fun fromLocale(locale: Locale) = AppLanguage(locale.language)
    }
}
