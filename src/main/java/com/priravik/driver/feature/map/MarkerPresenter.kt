package com.priravik.driver.feature.map

import android.view.View
import com.carto.graphics.Color
import com.carto.styles.MarkerStyle
import com.carto.styles.MarkerStyleBuilder
import com.carto.vectorelements.Marker
import com.google.gson.annotations.SerializedName
import com.priravik.driver.network.RequestRunner

/**
 * One marker chosen by id (an alarm, a car): the server's named call "MapMarker" {id} gives its
 * position, and the marker goes there with the camera. A null id shows nothing.
 */
open class MarkerPresenter : MapFeature() {
    private var style: MarkerStyle = MarkerStyleBuilder().apply { setColor(Color(0xFFE53935.toInt())) }.buildStyle()
    private var marker: Marker? = null
    private var pendingId: String? = null

    /** The marker's position as the server gives it. */
    class MarkerPosition(@SerializedName("lat") @JvmField val latitude: Double, @SerializedName("lon") @JvmField val longitude: Double)

    fun setMarkerStyle(style: MarkerStyle) {
        this.style = style
        marker?.style = style
    }

    override fun attach(fragment: BaseMapFragment, mapView: BaseMapView, layout: View, controlsBelow: Pair<Int, Int>?) {
        super.attach(fragment, mapView, layout, controlsBelow)
        marker = Marker(MapUtils.toMapPos(0.0, 0.0), style).also {
            it.isVisible = false
            newLayer().add(it)
        }
        pendingId?.let { show(it) }
    }

    override fun detach() {
        marker = null
        super.detach()
    }

    fun show(id: String?) {
        pendingId = id
        if (id == null) { marker?.isVisible = false; return }
        val context = fragment?.context ?: return
        RequestRunner.run<MarkerPosition>(context, MarkerPosition::class.java, { RequestRunner.callNamed(it, "MapMarker", mapOf("id" to id)) }) { outcome ->
            val position = outcome.data
            if (position == null) {
                if (!outcome.result.success) fragment?.onError(Exception(outcome.result.message))
                return@run
            }
            showAt(position.latitude, position.longitude)
        }
    }

    /** Puts the marker at the position and the camera on it. */
    fun showAt(latitude: Double, longitude: Double) {
        val marker = marker ?: return
        marker.pos = MapUtils.toMapPos(latitude, longitude)
        marker.isVisible = true
        map?.setFocusPos(marker.pos, 0.3f)
    }

    /** The marker's position, while it is shown. */
    fun getPosition() = marker?.takeIf { it.isVisible }?.pos
}

typealias MapMarkersFeature = MarkerPresenter
