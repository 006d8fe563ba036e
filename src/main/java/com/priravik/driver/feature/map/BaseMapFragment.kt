package com.priravik.driver.feature.map

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import com.carto.core.MapPos
import com.carto.ui.MapClickInfo
import com.carto.ui.MapEventListener
import com.priravik.driver.R
import com.priravik.driver.ui.activities.BaseActivity
import kotlinx.coroutines.CoroutineScope

/**
 * The one base of the app's map screens. The screen's layout holds a [BaseMapView] (id map_view);
 * [setupMapLayout] attaches the screen's [MapFeature]s to it (markers, route, own location,
 * controls), and each feature hears the map's moves, taps and idle through one listener. The
 * camera (focus and zoom) is kept in the saved state, or starts from the state given to
 * [onViewCreated] (see [MapStateUtils]).
 */
abstract class BaseMapFragment : Fragment() {
    lateinit var mapView: BaseMapView
        private set

    /** True once the user has moved the map by hand, until the track button follows the driver again. */
    var isCameraMovedByUser = false

    private var attached: List<MapFeature> = emptyList()

    /** A coroutine scope of the view's lifetime; null without a view. */
    val uiScope: CoroutineScope?
        get() = viewLifecycleOwnerLiveData.value?.lifecycleScope

    /** Whether the controls show the button that keeps the camera on the driver. */
    open val showTrackButton: Boolean
        get() = true

    open fun getMapComponents(): List<MapFeature> = emptyList()

    open fun getMapFeatures(): List<MapFeature> = getMapComponents()

    /** The features of this screen, attached in order. */
    open val mapLayers: List<MapLayer>
        get() = getMapFeatures()

    /**
     * Takes the map view of [layout] and attaches the features to it. [controlsBelow] puts the map
     * controls below the view of that id, with that margin in dp.
     */
    fun setupMapLayout(layout: View, controlsBelow: Pair<Int, Int>? = null) {
        attached.forEach { it.detach() }
        mapView = layout.findViewById(R.id.map_view)
        mapView.setMapEventListener(object : MapEventListener() {
            override fun onMapMoved() = attached.forEach { it.onMapMoved() }
            override fun onMapIdle() = attached.forEach { it.onMapIdle() }
            override fun onMapStable() = attached.forEach { it.onMapIdle() }
            override fun onMapClicked(clickInfo: MapClickInfo?) {
                clickInfo?.let { info -> attached.firstOrNull { it.onMapClicked(info.clickPos) } }
            }
        })
        mapView.interactionState.observe(viewLifecycleOwner) { if (it == BaseMapView.InteractionState.Touching) isCameraMovedByUser = true }
        attached = mapLayers
        attached.forEach { it.attach(this, mapView, layout, controlsBelow) }
    }

    fun initMapView(layout: View) = setupMapLayout(layout)

    fun setupMap(layout: View) = setupMapLayout(layout)

    fun attachMap(layout: View, controlsBelow: Pair<Int, Int>) = setupMapLayout(layout, controlsBelow)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!::mapView.isInitialized) return
        savedInstanceState?.let { MapStateUtils.restore(mapView, it) }
        attached.forEach { it.onStart() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::mapView.isInitialized) MapStateUtils.save(mapView, outState)
    }

    override fun onDestroyView() {
        attached.forEach { it.detach() }
        attached = emptyList()
        super.onDestroyView()
    }

    /** Moves the camera to [pos] (base projection). */
    fun moveCamera(pos: MapPos, zoom: Float? = null) {
        zoom?.let { mapView.setZoom(it, 0f) }
        mapView.setFocusPos(pos, 0.3f)
    }

    fun <T> observe(data: LiveData<T>, block: (T) -> Unit) = data.observe(viewLifecycleOwner) { block(it) }

    /** Shows the failure through the screen's activity. */
    open fun onError(e: Exception) {
        val activity = activity ?: return
        if (activity is BaseActivity) activity.onError(e) else Toast.makeText(activity, e.message ?: getString(R.string.base_unknown_error), Toast.LENGTH_LONG).show()
    }
}

/** The base under the name the gas stations map knows. */
typealias MapBaseFragment = BaseMapFragment
