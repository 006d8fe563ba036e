package com.priravik.driver.util.map

import android.content.Context
import android.content.pm.PackageManager
import android.os.Parcelable
import androidx.core.content.ContextCompat
import com.priravik.driver.widget.permission.PermissionFragment
import kotlinx.parcelize.Parcelize

/** The map shows once its permissions are granted; until then it can ask for them. */
object MapChecker {
    @JvmStatic
    fun isAvailable(context: Context): Boolean =
        PermissionFragment.MAP_PERMISSIONS.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    @JvmStatic
    fun needsPermission(context: Context): Boolean = !isAvailable(context)
}

/** A position: latitude, longitude. */
@Parcelize
data class GeoPoint(val latitude: Double, val longitude: Double) : Parcelable

/** Where the map camera looks. */
data class CameraPosition(val target: GeoPoint, val zoom: Double)
