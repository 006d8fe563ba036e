/*
 * Keeps marker positions by key in insertion order and rebuilds every marker from them after each
 * change. Positions can be put or cleared while detached; attach creates the data source and draws
 * them, and detach drops it.
 */
package com.priravik.driver.feature.map

import android.view.View
import com.carto.core.MapPos
import com.carto.datasources.LocalVectorDataSource
import com.carto.graphics.Color
import com.carto.styles.MarkerStyleBuilder
import com.carto.vectorelements.Marker

/** A layer of markers of one colour by key (cars, the order, an alarm, one car). */
open class PointsLayer(private val color: Int) : MapFeature() {
    private var source: LocalVectorDataSource? = null
    private val points = LinkedHashMap<String, MapPos>()

    override fun attach(fragment: BaseMapFragment, mapView: BaseMapView, layout: View, controlsBelow: Pair<Int, Int>?) {
        super.attach(fragment, mapView, layout, controlsBelow)
        source = newLayer()
        redraw()
    }

    override fun detach() {
        source = null
        super.detach()
    }

    fun clear() {
        points.clear()
        redraw()
    }

    fun put(key: String, latitude: Double, longitude: Double) {
        // A repeated key replaces the position but keeps its place in the LinkedHashMap order, so
        // the first marker that moveCamera uses stays the same.
        points[key] = MapUtils.toMapPos(latitude, longitude)
        redraw()
    }

    /** The keys of the markers shown. */
    fun keys(): Set<String> = points.keys

    fun positionOf(key: String): MapPos? = points[key]

    /** Moves the camera to the first marker. */
    fun moveCamera() {
        points.values.firstOrNull()?.let { map?.setFocusPos(it, 0.3f) }
    }

    private fun redraw() {
        val source = source ?: return
        // The source is emptied and refilled, each marker in one style of the layer's colour, with
        // its key in the "uid" metadata.
        source.clear()
        val style = MarkerStyleBuilder().apply { setColor(Color(color)) }.buildStyle()
        points.forEach { (key, pos) -> source.add(Marker(pos, style).apply { setMetaDataElement("uid", key) }) }
    }
}
