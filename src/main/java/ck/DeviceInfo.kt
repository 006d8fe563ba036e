package ck

import android.app.ActivityManager
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.telephony.TelephonyManager

/** The system's memory state, or null without the activity service. */
fun Context.getMemoryInfo(): ActivityManager.MemoryInfo? =
    (getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.let { am -> ActivityManager.MemoryInfo().also(am::getMemoryInfo) }

fun LocationManager.isLocationEnabledCompat(): Boolean =
    if (Build.VERSION.SDK_INT >= 28) isLocationEnabled else isProviderEnabled(LocationManager.GPS_PROVIDER) || isProviderEnabled(LocationManager.NETWORK_PROVIDER)

/** The mobile network's parameters: its operator code ("mcc", "mnc") and name ("operator"), when there is a SIM. */
class MobileCellHelper(private val context: Context) {
    fun getCellParams(): Map<String, String> {
        val tm = context.getSystemService(TelephonyManager::class.java) ?: return emptyMap()
        val code = tm.networkOperator.orEmpty()
        if (code.length < 5) return emptyMap()
        return mapOf("mcc" to code.substring(0, 3), "mnc" to code.substring(3), "operator" to tm.networkOperatorName.orEmpty())
    }
}
