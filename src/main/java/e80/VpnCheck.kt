package e80

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.appComponent
import com.priravik.driver.R
import di.component
import kotlinx.coroutines.flow.MutableStateFlow

/** The driver's setting: warn while a VPN is on (the default). */
class VpnSettings(private val context: Context) {
    class Settings(val checkEnabled: Boolean)

    fun settings() = lazy { Settings(appComponent(context).prefs.getBoolean("vpn_check", true)) }

    companion object {
        fun from(context: Context) = VpnSettings(context.applicationContext)
    }
}

/** What the warning says. */
class VpnConfigs(private val context: Context) {
    class Config(val title: String, val message: String)

    fun config() = lazy { Config(context.getString(R.string.vpn_warning_title), context.getString(R.string.vpn_warning_message)) }

    companion object {
        fun from(context: Context) = VpnConfigs(context.applicationContext)
    }
}

/** Tells whether the active network goes through a VPN. */
class VpnDetector(private val context: Context) {
    fun isVpnActive(): Boolean {
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
        return manager.getNetworkCapabilities(manager.activeNetwork ?: return false)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
    }
}

/** Whether the driver was warned since the app came to the foreground. */
class VpnCheckState {
    var warned = false
}

/** Shows the warning on an activity and takes it away when that activity goes. */
class VpnNotifier {
    private val shown = HashMap<Activity, AlertDialog>()

    fun show(activity: Activity, config: VpnConfigs.Config) {
        if (shown.containsKey(activity) || activity.isFinishing) return
        shown[activity] = AlertDialog.Builder(activity).setTitle(config.title).setMessage(config.message)
            .setPositiveButton(android.R.string.ok, null).setOnDismissListener { shown.remove(activity) }.show()
    }

    fun dismiss(activity: Activity) {
        shown.remove(activity)?.dismiss()
    }
}

/** The VPN check's shared objects, one set per application. */
class VpnCheckGraphs(context: Context) {
    private val status = lazy { MutableStateFlow(false) }
    private val state = lazy { VpnCheckState() }
    private val notifier = VpnNotifier()
    private val detector = lazy { VpnDetector(context) }

    /** True while a VPN is on. */
    fun status() = status
    fun state() = state
    fun notifier() = notifier
    fun detectorState() = detector

    companion object {
        fun from(context: Context) = component(context, VpnCheckGraphs::class.java) { VpnCheckGraphs(it) }
    }
}
