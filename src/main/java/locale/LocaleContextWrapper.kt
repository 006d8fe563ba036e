package locale

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Gives a screen the app's language: the device's (the app has no language setting of its own). */
object LocaleContextWrapper {
    fun wrap(base: Context): Context = base.createConfigurationContext(overrideConfiguration())

    fun overrideConfiguration(): Configuration = Configuration().apply { setLocale(Locale.getDefault()) }
}
