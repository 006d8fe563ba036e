package com.priravik.driver.feature.map

import android.view.View
import com.carto.core.MapPos
import com.carto.datasources.LocalVectorDataSource
import com.carto.layers.VectorLayer
import com.carto.ui.VectorElementClickInfo
import com.carto.ui.VectorElementEventListener
import com.carto.vectorelements.VectorElement

/**
 * One part of a map screen, attached to the map by [BaseMapFragment.setupMapLayout]. A plain
 * feature only reports the map's moves to its listener ([setOnMapMovedListener]); the others keep
 * markers or lines in layers of their own ([newLayer]) and handle taps on them ([onElementClicked]).
 */
open class MapFeature {
    protected var fragment: BaseMapFragment? = null
    protected var map: BaseMapView? = null
    private val layers = mutableListOf<VectorLayer>()
    private var onMapMovedListener: (() -> Unit)? = null

    fun setOnMapMovedListener(listener: () -> Unit) {
        onMapMovedListener = listener
    }

    open fun attach(fragment: BaseMapFragment, mapView: BaseMapView, layout: View, controlsBelow: Pair<Int, Int>?) {
        this.fragment = fragment
        this.map = mapView
    }

    /** The view was made and the camera restored. */
    open fun onStart() {}

    open fun detach() {
        layers.forEach { map?.layers?.remove(it) }
        layers.clear()
        map = null
        fragment = null
    }

    open fun onMapMoved() {
        onMapMovedListener?.invoke()
    }

    open fun onMapIdle() {}

    /** True when the tap at [pos] was this feature's. */
    open fun onMapClicked(pos: MapPos): Boolean = false

    /** True when the tap on [element] of one of this feature's layers was handled. */
    protected open fun onElementClicked(element: VectorElement): Boolean = false

    /** A new layer of this feature on the map, removed again on [detach]. */
    protected fun newLayer(): LocalVectorDataSource {
        val mapView = checkNotNull(map) { "not attached" }
        val source = LocalVectorDataSource(mapView.options.baseProjection)
        val layer = VectorLayer(source)
        layer.setVectorElementEventListener(object : VectorElementEventListener() {
            override fun onVectorElementClicked(clickInfo: VectorElementClickInfo): Boolean = onElementClicked(clickInfo.vectorElement)
        })
        mapView.layers.add(layer)
        layers.add(layer)
        return source
    }
}

/** A map feature under the names the map screens know it by. */
typealias MapLayer = MapFeature
typealias MapComponent = MapFeature
