package component

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import analytics.analyticsComponent

/**
 * Records where the app was installed from (the store that installed it, else [referrer], else
 * "unknown") and reports it once per change.
 */
class InstallSourceUseCase(private val context: Context, private val prefs: SharedPreferences) {
    fun update(referrer: String) {
        val pm = context.packageManager
        val installer = try {
            if (Build.VERSION.SDK_INT >= 30) pm.getInstallSourceInfo(context.packageName).installingPackageName
            else @Suppress("DEPRECATION") pm.getInstallerPackageName(context.packageName)
        } catch (e: Exception) {
            null
        }
        val source = installer ?: referrer.ifEmpty { "unknown" }
        if (prefs.getString("install_source", null) == source) return
        prefs.edit().putString("install_source", source).apply()
        analyticsComponent(context).lazyAnalyticsTracker.value.track("install_source $source")
    }
}
