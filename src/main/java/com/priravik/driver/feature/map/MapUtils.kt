package com.priravik.driver.feature.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.carto.core.MapPos
import com.carto.projections.EPSG3857
import com.carto.utils.BitmapUtils
import com.priravik.driver.app.AppSettings
import com.priravik.driver.app.AppState

/** Positions between the device's locations (WGS84) and the map's base projection. */
object MapUtils {
    private val projection = EPSG3857()

    @JvmStatic
    fun toMapPos(location: Location): MapPos = toMapPos(location.latitude, location.longitude)

    @JvmStatic
    fun toMapPos(latitude: Double, longitude: Double): MapPos = projection.fromWgs84(MapPos(longitude, latitude))

    /** The WGS84 position (x longitude, y latitude) of [pos]. */
    @JvmStatic
    fun toWgs84(pos: MapPos): MapPos = projection.toWgs84(pos)

    @JvmStatic
    fun toLocation(pos: MapPos): Location = toWgs84(pos).let { wgs ->
        Location("").apply {
            latitude = wgs.y
            longitude = wgs.x
        }
    }

    /** The driver's last known location: from the location updates, else the one the server last had. */
    @JvmStatic
    fun lastLocation(): Location? = AppState.lastLocation ?: AppState.lastKnownLocation
        ?: if (AppSettings.lastLatitude != 0.0 || AppSettings.lastLongitude != 0.0) {
            Location("").apply {
                latitude = AppSettings.lastLatitude
                longitude = AppSettings.lastLongitude
            }
        } else null
}

/** The camera of a map kept in a Bundle: the saved state, or the start a screen gives. */
object MapStateUtils {
    private const val LATITUDE = "map_latitude"
    private const val LONGITUDE = "map_longitude"
    private const val ZOOM = "map_zoom"
    const val DEFAULT_ZOOM = 14f

    @JvmStatic
    fun createState(location: Location, zoom: Float = DEFAULT_ZOOM): Bundle = Bundle().apply {
        putDouble(LATITUDE, location.latitude)
        putDouble(LONGITUDE, location.longitude)
        putFloat(ZOOM, zoom)
    }

    fun save(mapView: BaseMapView, outState: Bundle) {
        val wgs = MapUtils.toWgs84(mapView.focusPos)
        outState.putAll(createState(Location("").apply { latitude = wgs.y; longitude = wgs.x }, mapView.zoom))
    }

    /** Moves the camera to the state in [state], if it holds one. */
    fun restore(mapView: BaseMapView, state: Bundle) {
        if (!state.containsKey(LATITUDE)) return
        mapView.setZoom(state.getFloat(ZOOM, DEFAULT_ZOOM), 0f)
        mapView.setFocusPos(MapUtils.toMapPos(state.getDouble(LATITUDE), state.getDouble(LONGITUDE)), 0f)
    }
}

/** Map marker images from the app's drawables. */
object MapBitmaps {
    @JvmStatic
    fun fromDrawable(context: Context, resId: Int): com.carto.graphics.Bitmap? {
        val drawable = ContextCompat.getDrawable(context, resId) ?: return null
        val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: 48
        val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: 48
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        return BitmapUtils.createBitmapFromAndroidBitmap(bitmap)
    }
}
