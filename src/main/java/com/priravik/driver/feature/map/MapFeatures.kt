package com.priravik.driver.feature.map

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.carto.graphics.Color
import com.carto.styles.MarkerStyleBuilder
import com.carto.vectorelements.Marker
import com.priravik.driver.R

/** The base map under the markers. The stand-in renderer draws no tiles, so it adds nothing. */
open class MapTilesComponent : MapFeature()

/**
 * The driver's own position: a marker at the last known location, and the track button of the
 * controls (id map_track), which keeps the camera on it until the user moves the map.
 */
open class MyLocationComponent : MapFeature() {
    private var marker: Marker? = null
    private var enabled = true
    private var interactive = true
    private var tracking = false
    private var followed: Pair<Double, Double>? = null
    private var clickListener: (() -> Unit)? = null

    /** Called after the track button moved the camera. */
    fun setClickListener(listener: () -> Unit) {
        clickListener = listener
    }

    /** A marker that is not interactive has no track button. */
    fun setInteractive(interactive: Boolean) {
        this.interactive = interactive
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        update()
    }

    fun setTracking(tracking: Boolean) {
        this.tracking = tracking
        if (tracking) follow()
    }

    fun isTracking(): Boolean = tracking

    override fun attach(fragment: BaseMapFragment, mapView: BaseMapView, layout: View, controlsBelow: Pair<Int, Int>?) {
        super.attach(fragment, mapView, layout, controlsBelow)
        val source = newLayer()
        marker = Marker(MapUtils.toMapPos(0.0, 0.0), MarkerStyleBuilder().apply { setColor(Color(0xFF1E88E5.toInt())) }.buildStyle()).also {
            it.setMetaDataElement("type", "my_location")
            source.add(it)
        }
        layout.findViewById<View>(R.id.map_track)?.let { button ->
            button.visibility = if (interactive && fragment.showTrackButton) View.VISIBLE else View.GONE
            button.setOnClickListener {
                fragment.isCameraMovedByUser = false
                setTracking(true)
                clickListener?.invoke()
            }
        }
        update()
    }

    override fun detach() {
        marker = null
        super.detach()
    }

    override fun onStart() = update()

    override fun onMapIdle() {
        if (fragment?.isCameraMovedByUser == true) tracking = false
        update()
    }

    /** Puts the marker at the last known location, and the camera too while tracking (once per location). */
    fun update() {
        val location = MapUtils.lastLocation()
        marker?.let {
            it.isVisible = enabled && location != null
            if (location != null) it.pos = MapUtils.toMapPos(location)
        }
        if (tracking && location?.let { it.latitude to it.longitude } != followed) follow()
    }

    private fun follow() {
        val location = MapUtils.lastLocation() ?: return
        val map = map ?: return
        followed = location.latitude to location.longitude
        map.setFocusPos(MapUtils.toMapPos(location), 0.3f)
    }
}

/** The zoom buttons of the layout's map controls (ids map_zoom_in, map_zoom_out, map_controls). */
open class MapControlsComponent : MapFeature() {
    override fun attach(fragment: BaseMapFragment, mapView: BaseMapView, layout: View, controlsBelow: Pair<Int, Int>?) {
        super.attach(fragment, mapView, layout, controlsBelow)
        layout.findViewById<View>(R.id.map_zoom_in)?.setOnClickListener { map?.zoom(1f, 0.3f) }
        layout.findViewById<View>(R.id.map_zoom_out)?.setOnClickListener { map?.zoom(-1f, 0.3f) }
        val controls = layout.findViewById<View>(R.id.map_controls) ?: return
        val params = controls.layoutParams as? ConstraintLayout.LayoutParams ?: return
        if (controlsBelow != null) {
            params.topToBottom = controlsBelow.first
            params.topToTop = ConstraintLayout.LayoutParams.UNSET
            params.topMargin = (controlsBelow.second * layout.resources.displayMetrics.density).toInt()
            controls.layoutParams = params
        }
    }
}

typealias StaticMapLayer = MapTilesComponent
typealias MapCameraFeature = MapControlsComponent
typealias OverlayMapLayer = MapControlsComponent
typealias OverlayLayer = MapControlsComponent
typealias MarkerAdapter = MyLocationComponent
typealias MarkerLayer = MyLocationComponent
typealias MapLocationFeature = MyLocationComponent
typealias TouchLayer = MapFeature
