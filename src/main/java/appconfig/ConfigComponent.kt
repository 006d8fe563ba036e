package appconfig

import android.content.Context
import android.content.pm.ApplicationInfo
import com.priravik.driver.R

/** The build's settings for outside services. */
class ConfigComponent(private val context: Context) {
    /** AppsFlyer: the dev key of this build (empty where none is given: the SDK then sends nothing). */
    inner class AppsFlyerConfig {
        fun devKey(): String = context.getString(R.string.appsflyer_dev_key)
        fun isDebug() = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        fun outOfStoreSource(): String = context.getString(R.string.appsflyer_out_of_store)
    }

    fun appsFlyerConfig() = AppsFlyerConfig()

    companion object {
        fun get(context: Context) = ConfigComponent(context.applicationContext)
    }
}
