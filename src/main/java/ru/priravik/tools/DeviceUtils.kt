/*
 * Tells whether the GPS location provider is enabled; false when the system returns no
 * LocationManager.
 */
package ru.priravik.tools

import android.content.Context
import android.location.LocationManager

object DeviceUtils {
    @JvmStatic
    fun isGpsEnabled(context: Context): Boolean =
        (context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true
}
