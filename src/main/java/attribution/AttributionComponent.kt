package attribution

import android.content.Context
import app.appComponent

/** Keeps the attribution id that the AppsFlyer SDK gives this install. */
class AttributionComponent(private val context: Context) {
    inner class UidStorage {
        fun save(uid: String?) = appComponent(context).prefs.edit().putString("appsflyer_uid", uid).apply()
    }

    fun uidStorage() = lazy { UidStorage() }

    companion object {
        fun get(context: Context) = AttributionComponent(context.applicationContext)
    }
}
