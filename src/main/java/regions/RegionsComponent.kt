package regions

import android.content.Context
import app.appComponent

/** The driver's region: its phone number mask (`#` for a digit). */
class RegionsComponent(private val context: Context) {
    class RegionManager(val phoneMask: String)

    fun regionManager() = lazy { RegionManager(appComponent(context).prefs.getString("region_phone_mask", null) ?: "+# (###) ###-##-##") }

    companion object {
        fun get(context: Context) = RegionsComponent(context.applicationContext)
    }
}
