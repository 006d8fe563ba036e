/*
 * Shows an order's addresses and route on a map. The base map fragment gets its features from
 * getMapFeatures. MapController is also kept in its own field, so showOrderInfo can give it the
 * addresses and the first route and then redraw. The layout is inflated with a theme resolved from
 * the activity. The presenter is injected with this fragment as its view and is started after the
 * view is created.
 */
package com.priravik.driver.feature.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import com.priravik.R
import com.priravik.driver.exceptions.ArgumentsMissingException
import com.priravik.driver.feature.map.MapCameraFeature
import com.priravik.driver.feature.map.MapController
import com.priravik.driver.feature.map.MapFeature
import com.priravik.driver.feature.map.MapFragment
import com.priravik.driver.feature.map.MapLocationFeature
import com.priravik.driver.feature.map.MapMarkersFeature
import com.priravik.driver.responses.OrderDetailsResponse
import com.priravik.driver.theme.ThemeResolver
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class OrderMapFragment : MapFragment(), OrderMapView {

    private val presenter: MapPresenter by inject { parametersOf(this) }
    private val viewModel: OrderViewModel by inject()
    /**
     * Because this is lazy, the instance placed in the features list is the same one that
     * showOrderInfo updates.
     */
    private val mapController by lazy { MapController() }

    // Created once; the map controller is the first feature
    private val orderMapFeatures by lazy {
        listOf(mapController, MapMarkersFeature(), MapCameraFeature(), MapLocationFeature())
    }

    /**
     * Every call returns the same list, so the features are never created a second time.
     */
    override fun getMapFeatures(): List<MapFeature> {
        return orderMapFeatures
    }

    override fun showOrderInfo(orderInfo: OrderDetailsResponse) {
        viewModel.setOrderInfo(orderInfo)
        viewModel.updateMap()
        // Both order and info are read with safe calls. If the coordinates list is null or empty,
        // firstOrNull gives null and setRoute receives null. Redraw runs only after the addresses
        // and the route have both been set.
        mapController.setAddresses(orderInfo.order?.addresses)
        val route = orderInfo.info?.coordinates?.firstOrNull()
        mapController.setRoute(route)
        mapController.redraw()
    }

    override fun getOrderId(): Long {
        // The id is read from the navigation arguments. With no bundle, ArgumentsMissingException
        // is thrown.
        arguments?.let { OrderMapFragmentArgs.fromBundle(it) }?.let {
            return it.orderId
        }
        throw ArgumentsMissingException()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view returned by the base onCreateView is not used. The fragment_map layout inflated
        // below becomes the fragment's view, and setupMap receives that layout.
        super.onCreateView(inflater, container, savedInstanceState)
        val context = activity
        val style = ThemeResolver.resolveTheme(context)
        // Cloning the inflater with a themed context makes the inflated map layout use the
        // resolved style.
        val inflaterWrapper = inflater.cloneInContext(ContextThemeWrapper(activity, style))
        return (inflaterWrapper.inflate(R.layout.fragment_map, container, false) as ConstraintLayout).apply {
            setupMap(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is restored before the presenter starts, which is the reverse of the
        // order used in the info fragment.
        viewModel.restore(savedInstanceState != null)
        presenter.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
