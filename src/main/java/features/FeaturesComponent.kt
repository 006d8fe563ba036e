package features

import android.content.Context
import app.appComponent

/** Switches for features the server may turn on or off. */
class FeaturesComponent(private val context: Context) {
    /** [phoneMask]: format phone numbers by the region's mask (on unless turned off). */
    class FeatureFlags(val phoneMask: Boolean)

    fun featureFlags() = lazy { FeatureFlags(appComponent(context).prefs.getBoolean("feature_phone_mask", true)) }

    companion object {
        fun get(context: Context) = FeaturesComponent(context.applicationContext)
    }
}
