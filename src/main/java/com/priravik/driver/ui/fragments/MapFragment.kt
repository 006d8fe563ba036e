/*
 * Extends the shared map fragment with the layers and controllers the driver screens use, all
 * listed as its map features. Three listener kinds are told the map is ready: the map listener,
 * the holder callback and the ready listener. Each hears it either when the view is created or, if
 * the map is already up, as soon as it is set. A camera feature reports idle to the camera
 * listener and holds one missed idle for a listener set later. Companion helpers reuse the
 * fragment found under its tag or make a new one, optionally starting at a given camera position.
 */
package com.priravik.driver.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.priravik.driver.feature.map.MapControlsComponent
import com.priravik.driver.feature.map.MapFeature
import com.priravik.driver.feature.map.MapStateUtils
import com.priravik.driver.feature.map.MapTilesComponent
import com.priravik.driver.feature.map.MapUtils
import com.priravik.driver.ui.interfaces.MapController
import com.priravik.driver.ui.interfaces.MapHost
import com.priravik.driver.ui.interfaces.MapListener
import com.priravik.driver.ui.map.MapHolder
import com.priravik.driver.ui.map.MapHolderCallback
import com.priravik.driver.services.map.MapController as CameraController
import com.priravik.driver.util.map.GeoPoint
import com.priravik.driver.util.map.AlarmLayer
import com.priravik.driver.util.map.CameraPosition
import com.priravik.driver.util.map.layers.MarkerLayer
import com.priravik.driver.utils.map.LocationController
import com.priravik.driver.utils.map.RouteDrawer
import com.priravik.driver.utils.map.layers.AutosLayer
import com.priravik.driver.utils.map.layers.OrderMarkerLayer

/**
 * The map of the map tab and of the map screen: the one map fragment ([com.priravik.driver.feature.map.MapFragment])
 * with the layers these screens draw on, handed to their listener once the map is ready.
 */
class MapFragment : com.priravik.driver.feature.map.MapFragment(), MapHost, MapController, MapHolder, CameraController {
    interface Listener : MapListener

    interface MapReadyListener {
        fun onMapReady(fragment: MapController)
    }

    /**
     * The layers are created with the fragment and outlive its view, so each getter returns the
     * same instance across view recreation.
     */
    private val locationController = LocationController()
    private val routeDrawer = RouteDrawer()
    private val orderMarkerLayer = OrderMarkerLayer()
    private val autosLayer = AutosLayer()
    private val markerLayer = MarkerLayer()
    private val alarmLayer = AlarmLayer()
    private var cameraListener: CameraController.CameraListener? = null
    /** The camera came to rest before anyone listened (its first placing): told to the next listener. */
    private var idleUnheard = false
    /**
     * Included among the features so it hears each time the map comes to rest.
     */
    private val camera = object : MapFeature() {
        override fun onMapIdle() {
            // With no camera listener the idle is remembered rather than lost.
            cameraListener?.onCameraIdle() ?: run { idleUnheard = true }
        }
    }
    /**
     * Lazy, so the list is built on first request. It also holds the tiles and controls
     * components, which no getter exposes.
     */
    private val features: List<MapFeature> by lazy {
        listOf(MapTilesComponent(), routeDrawer, orderMarkerLayer, autosLayer, markerLayer, alarmLayer, locationController, MapControlsComponent(), camera)
    }
    private var listener: MapListener? = null
    private var holderCallback: MapHolderCallback? = null
    private var readyListener: MapReadyListener? = null
    /**
     * True between view creation and view destruction; the setters use it to call a late listener
     * at once.
     */
    private var ready = false

    override fun getMapComponents(): List<MapFeature> = features

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The start camera is the camera argument if one was passed, otherwise the last known
        // location, otherwise none.
        val start = arguments?.getBundle(ARG_CAMERA) ?: MapUtils.lastLocation()?.let { MapStateUtils.createState(it) }
        // A saved state after recreation takes precedence over the start position.
        super.onViewCreated(view, savedInstanceState ?: start)
        ready = true
        // All three listeners are told in this order, after the base view is set up.
        listener?.onMapReady(this)
        readyListener?.onMapReady(this)
        holderCallback?.onMapReady(this)
    }

    /**
     * The next view starts without a camera listener or a pending idle from the old one.
     */
    override fun onDestroyView() {
        ready = false
        cameraListener = null
        idleUnheard = false
        super.onDestroyView()
    }

    /**
     * Setting this after the map is up calls back at once, so callers need not care about timing.
     */
    fun setListener(listener: Listener) {
        this.listener = listener
        if (ready) listener.onMapReady(this)
    }

    fun setListener(callback: MapHolderCallback) {
        holderCallback = callback
        if (ready) callback.onMapReady(this)
    }

    override fun setMyLocationEnabled(enabled: Boolean) = locationController.setEnabled(enabled)

    override fun getLocationLayer() = locationController

    override fun getMap(): CameraController = this

    /**
     * A pending idle is delivered once, to the first non-null listener, and then dropped.
     */
    override fun setCameraListener(listener: CameraController.CameraListener?) {
        cameraListener = listener
        if (listener != null && idleUnheard) {
            idleUnheard = false
            listener.onCameraIdle()
        }
    }

    /**
     * The WGS84 result has longitude as x and latitude as y, so GeoPoint gets (y, x), latitude
     * first.
     */
    override fun getCenter(): GeoPoint = MapUtils.toWgs84(mapView.focusPos).let { GeoPoint(it.y, it.x) }

    fun setMapReadyListener(listener: MapReadyListener) {
        readyListener = listener
        if (ready) listener.onMapReady(this)
    }

    override fun getLocationController() = locationController

    override fun getRouteDrawer() = routeDrawer

    override fun getOrderMarkerLayer() = orderMarkerLayer

    override fun getAutosLayer() = autosLayer

    override fun getMarkerLayer() = markerLayer

    override fun getAlarmLayer() = alarmLayer

    /**
     * Drops the map listener and holder callback but leaves the ready and camera listeners in
     * place.
     */
    override fun release() {
        listener = null
        holderCallback = null
    }

    companion object {
        const val TAG = "map_fragment"
        private const val ARG_CAMERA = "camera"

        /**
         * Reuses the fragment already under TAG, so a manager holds only one. Otherwise it makes a
         * new one with no start position.
         */
        @JvmStatic
        fun newInstance(fragmentManager: FragmentManager): MapFragment =
            fragmentManager.findFragmentByTag(TAG) as? MapFragment ?: MapFragment()

        /** The map of [fragmentManager], or a new one looking at [position]. */
        @JvmStatic
        fun obtain(fragmentManager: FragmentManager, position: CameraPosition): MapFragment =
            fragmentManager.findFragmentByTag(TAG) as? MapFragment ?: MapFragment().apply {
                // A bare Location carrying just the target's coordinates for the state builder.
                val target = android.location.Location("").apply {
                    latitude = position.target.latitude
                    longitude = position.target.longitude
                }
                // Only a newly made fragment gets the position; a found one keeps its own camera.
                arguments = Bundle().apply { putBundle(ARG_CAMERA, MapStateUtils.createState(target, position.zoom.toFloat())) }
            }

        /** Puts [fragment] into [containerId] unless it is there already. */
        @JvmStatic
        fun show(fragmentManager: FragmentManager, fragment: MapFragment, containerId: Int) {
            // If the fragment is already added, no second transaction runs. Otherwise it replaces
            // the container's content under TAG, the tag newInstance and obtain look up.
            if (fragment.isAdded) return
            fragmentManager.beginTransaction().replace(containerId, fragment, TAG).commit()
        }
    }
}
