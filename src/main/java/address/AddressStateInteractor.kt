package address

import android.content.Context
import app.appComponent

/** The driver's saved place (the settlement chosen on sign-in, see DriverHelper.saveSettlement). */
class AddressStateInteractor(context: Context) {
    private val prefs = appComponent(context).prefs

    /** Forgets it, as on sign-out. */
    fun clear() {
        prefs.edit().remove("settlement").remove("settlement_region").remove("settlement_zone").apply()
    }
}
