/*
 * Forwards click, idle, moved and stable map events to the wrapped listener; the last three are
 * first recorded with the current time in the view's lastMapState, which BaseMapView's idle check
 * reads after a touch ends.
 */
package com.priravik.driver.feature.map

import mapcore.MapIdle
import mapcore.MapMoved
import mapcore.MapStable

import com.carto.ui.MapClickInfo
import com.carto.ui.MapEventListener

internal class MapStateListener(
    private val listener: MapEventListener,
    private val view: BaseMapView
) : MapEventListener() {
    override fun onMapClicked(clickInfo: MapClickInfo?) {
        listener.onMapClicked(clickInfo)
    }

    override fun onMapIdle() {
        view.lastMapState = System.currentTimeMillis() to MapIdle
        listener.onMapIdle()
    }

    override fun onMapMoved() {
        // Each move restarts BaseMapView's 200 ms settle window, delaying the idle report.
        view.lastMapState = System.currentTimeMillis() to MapMoved
        listener.onMapMoved()
    }

    override fun onMapStable() {
        view.lastMapState = System.currentTimeMillis() to MapStable
        listener.onMapStable()
    }
}
