/*
 * Draws an order's route and addresses, or a set of place markers, into one vector layer that the
 * controller creates on attach. setMarkers and attach redraw at once, while setAddresses and
 * setRoute only store their data until the next redraw. Each redraw rebuilds the layer and the
 * uid-to-position map behind the position lookups. Taps on markers are reported by the uid kept in
 * each marker's metadata.
 */
package com.priravik.driver.feature.map

import android.view.View
import com.carto.core.MapPos
import com.carto.core.MapPosVector
import com.carto.datasources.LocalVectorDataSource
import com.carto.graphics.Color
import com.carto.styles.LineStyleBuilder
import com.carto.styles.MarkerStyleBuilder
import com.carto.vectorelements.Line
import com.carto.vectorelements.Marker
import com.carto.vectorelements.VectorElement
import com.priravik.driver.responses.WaypointResponse

/** Something shown as a marker by [MapController.setMarkers]. */
interface MapItem {
    val uid: String
    val latitude: Double
    val longitude: Double
}

/**
 * The markers and the route of a map screen: an order's addresses and route ([setAddresses],
 * [setRoute], drawn by [redraw]), or a list of places ([setMarkers]) whose markers report their
 * uid to [onMarkerClick] when tapped.
 */
open class MapController(private val onMarkerClick: ((String?) -> Unit)? = null) : MapFeature() {
    /**
     * Null while detached, so redraw does nothing before attach.
     */
    private var source: LocalVectorDataSource? = null
    private var addresses: List<WaypointResponse> = emptyList()
    private var route: DoubleArray? = null
    private var items: List<MapItem> = emptyList()
    private val positions = mutableMapOf<String, MapPos>()

    override fun attach(fragment: BaseMapFragment, mapView: BaseMapView, layout: View, controlsBelow: Pair<Int, Int>?) {
        super.attach(fragment, mapView, layout, controlsBelow)
        source = newLayer()
        redraw()
    }

    override fun detach() {
        source = null
        super.detach()
    }

    fun setAddresses(addresses: Collection<WaypointResponse?>?) {
        // Null collections and null entries give no markers, and a waypoint missing either
        // coordinate is dropped, so indexes in redraw count only the kept ones.
        this.addresses = addresses?.filterNotNull()?.filter { it.latitude != null && it.longitude != null }.orEmpty()
    }

    /** The route as latitude, longitude pairs. */
    fun setRoute(route: DoubleArray?) {
        this.route = route
    }

    fun setMarkers(items: List<MapItem>) {
        this.items = items
        redraw()
    }

    /** The map position of the marker of [uid], if it is shown. */
    fun getStationPosition(uid: String?): MapPos? = positions[uid]

    fun getPosition(uid: String?): MapPos? = positions[uid]

    /** The route's points in the map's projection. */
    fun getRoutePositions(): List<MapPos> {
        val points = route ?: return emptyList()
        // Pairs the flat array: [lat0, lon0, lat1, lon1, lat2] gives two points, because the
        // integer halving ignores the odd trailing value.
        return (0 until points.size / 2).map { MapUtils.toMapPos(points[2 * it], points[2 * it + 1]) }
    }

    /** The route line's colour. */
    protected open fun routeColor(): Int = 0xFF1565C0.toInt()

    /** Moves the camera so that the whole route shows. */
    fun zoomToRoute() {
        val points = getRoutePositions().takeIf { it.isNotEmpty() } ?: return
        val mapView = map ?: return
        val minX = points.minOf { it.x }; val maxX = points.maxOf { it.x }
        val minY = points.minOf { it.y }; val maxY = points.maxOf { it.y }
        // The larger extent in projected units, at least 1, with a 20% margin.
        val span = maxOf(maxX - minX, maxY - minY, 1.0) * 1.2
        val pixels = maxOf(minOf(mapView.width, mapView.height), 256)
        // Zoom is log2(156543.034 * pixels / span). With 1000 pixels and a span of 10000, that is
        // log2(15654.3), about 13.93. A view not yet measured counts as 256 pixels.
        mapView.setZoom(Math.log(156543.034 * pixels / span).div(Math.log(2.0)).toFloat(), 0f)
        mapView.setFocusPos(MapPos((minX + maxX) / 2, (minY + maxY) / 2), 0.3f)
    }

    fun redraw() {
        val source = source ?: return
        source.clear()
        positions.clear()
        // A line needs at least two points, so a one-point route draws no line.
        getRoutePositions().takeIf { it.size > 1 }?.let { points ->
            val line = MapPosVector().apply { addAll(points) }
            source.add(Line(line, LineStyleBuilder().apply { setColor(Color(routeColor())); setWidth(6f) }.buildStyle()))
        }
        // The first address gets one colour and the rest another. Their uids are address_0,
        // address_1 and so on, which getPosition can look up.
        addresses.forEachIndexed { index, address ->
            addMarker(source, "address_$index", MapUtils.toMapPos(address.latitude, address.longitude), if (index == 0) 0xFF43A047.toInt() else 0xFFE53935.toInt())
        }
        items.forEach { addMarker(source, it.uid, MapUtils.toMapPos(it.latitude, it.longitude), 0xFFFB8C00.toInt()) }
    }

    private fun addMarker(source: LocalVectorDataSource, uid: String, pos: MapPos, color: Int) {
        // With a duplicate uid, both markers are drawn but only the last position is kept.
        positions[uid] = pos
        source.add(Marker(pos, MarkerStyleBuilder().apply { setColor(Color(color)) }.buildStyle()).apply { setMetaDataElement("uid", uid) })
    }

    override fun onElementClicked(element: VectorElement): Boolean {
        // False leaves the tap unhandled when no callback was given or the element has no uid.
        val callback = onMarkerClick ?: return false
        val uid = element.getMetaDataElement("uid") ?: return false
        callback(uid)
        return true
    }
}
