/*
 * Lets the user pick an address by typing a query into a search bar or by panning a map under a
 * fixed pin. Panning triggers a debounced reverse lookup through the presenter. The presenter
 * answers through showAddress, which fills the address line, keeps the WaypointResponse in that
 * view's tag and slides the bottom panel in. Typed queries go out through searchByString and come
 * back through showSearchResults into the result list. The chosen address reaches the hosting
 * activity through returnAddress.
 */
package com.priravik.driver.feature.address

import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.priravik.R
import com.priravik.driver.app.AppState
import com.priravik.driver.core.analytics.tracking.Analytics
import com.priravik.driver.feature.map.MapFeature
import com.priravik.driver.feature.map.MapFragment
import com.priravik.driver.feature.map.MapLayer
import com.priravik.driver.feature.map.MapStateUtils
import com.priravik.driver.feature.map.MapUtils
import com.priravik.driver.feature.map.MarkerLayer
import com.priravik.driver.feature.map.OverlayLayer
import com.priravik.driver.feature.map.TouchLayer
import com.priravik.driver.responses.WaypointResponse
import com.priravik.driver.theme.ThemeResolver
import com.priravik.driver.ui.base.ChannelHost
import com.priravik.driver.util.ThemeUtils
import com.priravik.driver.util.isGone
import com.priravik.driver.util.isVisible
import com.priravik.driver.util.makeGone
import com.priravik.driver.util.makeVisible
import com.priravik.driver.widgets.PlaceIconPulse
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import java.util.concurrent.TimeUnit

/**
 * Acts as the presenter's SearchMapView. All view lookups go through requireView(), except the
 * code paths that can run from posted callbacks, which use view?.
 */
class SearchMapFragment: MapFragment(), SearchMapView, ChannelHost {

    /**
     * Layers are built lazily, so mapFeature can be declared below this property. The marker layer
     * is made non-interactive, so only the other layers react to touches.
     */
    override val mapLayers: List<MapLayer> by lazy {
        listOf(
            MarkerLayer().apply { setInteractive(false) },
            TouchLayer(),
            OverlayLayer(),
            mapFeature
        )
    }

    /**
     * Map movements reported by this feature drive onMapMovedListener.
     */
    private val mapFeature by lazy { MapFeature().apply { setOnMapMovedListener(::onMapMovedListener) } }

    /**
     * Uses requireView(), so it must first be touched after the view exists. The last argument
     * works out to 1500.
     */
    private val placeIconPulse by lazy {
        PlaceIconPulse(requireView().findViewById<AppCompatImageView>(R.id.place_icon),
            0.85f,
            1.3f, TimeUnit.MILLISECONDS.toMillis(1500).toInt()) }
    private val bottomDownAnimation by lazy { AnimationUtils.loadAnimation(context, R.anim.bottom_down) }
    private val bottomUpAnimation by lazy { AnimationUtils.loadAnimation(context, R.anim.bottom_up) }

    /**
     * The presenter receives this fragment as its view and calls back showAddress,
     * showSearchResults and onError.
     */
    private val searchPresenter: SearchPresenter by inject { parametersOf(this) }
    /**
     * Holds the delayed steps posted by onMapMovedListener. Clearing it cancels all of them at
     * once.
     */
    private val handler: Handler = Handler()

    /**
     * Adds the status bar height to the search bar's top margin. The layout is freshly inflated on
     * each onCreateView, so the height is added only once per layout.
     */
    private fun applyStatusBarMargin(layout: ConstraintLayout) {
        if (Build.VERSION.SDK_INT < 19) return
        val addressSearchView = layout.findViewById<View>(R.id.address_search_view)
        val layoutParams = addressSearchView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = layoutParams.topMargin + ThemeUtils.getStatusBarHeight(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Clones the inflater with a theme wrapper, so the layout's attributes resolve against the
        // theme chosen by ThemeResolver.
        val contextInflater = inflater.cloneInContext(ContextThemeWrapper(activity, ThemeResolver.resolveTheme(activity)))
        val layout = contextInflater.inflate(R.layout.fragment_search_map, container, false) as ConstraintLayout
        initMapView(layout)
        applyStatusBarMargin(layout)
        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any pending showSearch, pulse or searchByPoint step, so none runs after the view
        // is gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws if the fragment was opened without arguments.
        val addressSearchArgs = SearchMapFragmentArgs.fromBundle(arguments!!)
        val cityData = addressSearchArgs.cityData
        val location = cityData?.location ?: AppState.lastKnownLocation
        // Saved state wins. Otherwise the map starts at the city's location, then at the last
        // known location. If neither exists, the base class gets null.
        super.onViewCreated(view, savedInstanceState ?: (location?.let { MapStateUtils.createState(it) }))
        searchPresenter.start()
        requireView().findViewById<SearchListView>(R.id.search_list_view).setSearchOnMapEnabled(true)
        requireView().findViewById<SearchBarView>(R.id.address_search_view)
            .setOnBackPressed(activity!!::onBackPressed)
        requireView().findViewById<SearchBarView>(R.id.address_search_view).setOnRequest(::searchByString)
        requireView().findViewById<SearchBarView>(R.id.address_search_view).setOnFocusChange(::searchBarFocusChanged)
        // The reference is re-evaluated on each call, so back clears focus only while the result
        // list is empty.
        requireView().findViewById<SearchBarView>(R.id.address_search_view)
            .setOnFocusClearOfBack(requireView().findViewById<SearchListView>(R.id.search_list_view)::isEmpty)
        requireView().findViewById<SearchListView>(R.id.search_list_view).setOnItemClick(::selectAddress)
        requireView().findViewById<FloatingActionButton>(R.id.select_address).setOnClickListener {
            Analytics.getInstance().logEvent("\u0441SearchMap")
            // The tag is written only by showAddress, so this returns the last address the
            // presenter reported for the map centre.
            returnAddress(requireView().findViewById<AppCompatTextView>(R.id.aroundPointAddress).tag as WaypointResponse)
        }
        cityData?.let { requireView().findViewById<SearchBarView>(R.id.address_search_view).setCityData(it) }
    }

    /**
     * Ignored while search results are shown. Every move cancels the previous timers, so a lookup
     * runs only 1000 ms after the last move. For example, moves at 0 ms and 500 ms lead to one
     * searchByPoint at 1500 ms.
     */
    private fun onMapMovedListener() {
        if (requireView().findViewById<SearchListView>(R.id.search_list_view).isVisible()) return
        // Posted, so the search bar is hidden and the panel collapsed after the current map
        // callback returns.
        view?.post {
            view?.findViewById<SearchBarView>(R.id.address_search_view)?.hideSearch()
            showBottomPanel()
        }
        handler.removeCallbacksAndMessages(null)
        val searchBar = requireView().findViewById<SearchBarView>(R.id.address_search_view)
        handler.postDelayed(searchBar::showSearch, 300)
        handler.postDelayed(placeIconPulse::startAnimation, 300)
        handler.postDelayed(searchPresenter::searchByPoint, 1000)
    }

    private fun returnAddress(waypointResponse: WaypointResponse) {
        // Does nothing when the activity does not implement AddressHost. The request code from the
        // arguments lets the host tell callers apart.
        val act = activity as? AddressHost ?: return
        val args = SearchMapFragmentArgs.fromBundle(arguments!!)
        act.onAddressSelected(args.requestCode, waypointResponse)
    }

    private fun searchBarFocusChanged(focus: Boolean) {
        // Map gestures are off while the search bar has focus. When focus leaves, the list and
        // query are cleared and the point under the pin is looked up again.
        mapView.options.setUserInput(!focus)
        if (focus) {
            showBottomPanel()
        } else {
            requireView().findViewById<SearchListView>(R.id.search_list_view).hideResults()
            requireView().findViewById<SearchBarView>(R.id.address_search_view).setQueryString("")
            placeIconPulse.startAnimation()
            searchPresenter.searchByPoint()
        }
    }

    private fun searchByString(query: String) {
        // Turned off again by showSearchResults or onError.
        requireView().findViewById<SearchBarView>(R.id.address_search_view).setProgressBarVisible(true)
        if (query.isNotBlank()) {
            searchPresenter.searchByQuery(query)
        } else {
            val cityData = requireView().findViewById<SearchBarView>(R.id.address_search_view).cityData
            // A blank query searches around the selected city, or around the map centre when no
            // city is set.
            val location = cityData?.location ?: getCurrentLocation()
            searchPresenter.searchByLocation(location)
        }
    }

    private fun selectAddress(waypointResponse: WaypointResponse) {
        // Types 0 and 1 return at once. Type 2 puts the street name into the query and flags an
        // address error. Type 3 switches city and moves the map to it. Other types do nothing.
        when (waypointResponse.pointType) {
            0, 1 -> returnAddress(waypointResponse)
            2 -> {
                requireView().findViewById<SearchBarView>(R.id.address_search_view).setCityData(waypointResponse)
                requireView().findViewById<SearchBarView>(R.id.address_search_view).setQueryString(waypointResponse.streetName)
                requireView().findViewById<SearchBarView>(R.id.address_search_view).showAddressError()
            }
            3 -> {
                requireView().findViewById<SearchBarView>(R.id.address_search_view).setCityData(waypointResponse)
                waypointResponse.location?.let { MapUtils.toMapPos(it) }?.let { mapView.setFocusPos(it, 0f) }
            }
        }
    }

    private fun hideBottomPanel() {
        // Makes bottom_content visible with the up animation. Skipped when it is already visible,
        // results are listed or the editor has focus.
        if (requireView().findViewById<Group>(R.id.bottom_content).isVisible() ||
                requireView().findViewById<SearchListView>(R.id.search_list_view).isVisible() ||
                requireView().findViewById<SearchBarView>(R.id.address_search_view).isEditorFocused) {
            return
        }
        requireView().findViewById<LinearLayout>(R.id.address_container).startAnimation(bottomUpAnimation)
        requireView().findViewById<FloatingActionButton>(R.id.select_address).startAnimation(bottomUpAnimation)
        requireView().findViewById<Group>(R.id.bottom_content).makeVisible()
    }

    private fun showBottomPanel() {
        // Makes bottom_content gone with the down animation, unless it is already gone. Uses view?
        // because it also runs from a posted callback.
        if (view?.findViewById<Group>(R.id.bottom_content)?.isGone() == true)
            return
        view?.findViewById<LinearLayout>(R.id.address_container)?.startAnimation(bottomDownAnimation)
        view?.findViewById<FloatingActionButton>(R.id.select_address)?.startAnimation(bottomDownAnimation)
        view?.findViewById<Group>(R.id.bottom_content)?.makeGone()
    }

    override fun showAddress(address: WaypointResponse) {
        requireView().findViewById<TextView>(R.id.aroundPointAddress).text = address.mainAddress
        requireView().findViewById<SearchBarView>(R.id.address_search_view).setCityData(address)
        requireView().findViewById<SearchBarView>(R.id.address_search_view).setQueryString(address.mainAddress)
        // Stored for the select button's click handler.
        requireView().findViewById<TextView>(R.id.aroundPointAddress).tag = address
        hideBottomPanel()
        // Stops the pulse that onMapMovedListener or a focus loss started while the lookup was
        // pending.
        placeIconPulse.stopAnimation()
    }

    override fun showSearchResults(addresses: List<WaypointResponse>) {
        requireView().findViewById<SearchBarView>(R.id.address_search_view).setProgressBarVisible(false)
        requireView().findViewById<SearchListView>(R.id.search_list_view).setItems(addresses)
        requireView().findViewById<SearchListView>(R.id.search_list_view).showResults()
    }

    override fun getCurrentLocation(): Location {
        val mapOptions = mapView.options
        // Converts the map's focus point from the base projection to WGS84. There, x is longitude
        // and y is latitude.
        val wgsPos = mapOptions.baseProjection.toWgs84(mapView.focusPos)
        val location = Location("")
        location.latitude = wgsPos.y
        location.longitude = wgsPos.x
        return location
    }

    override fun getCityId2(): String = requireView().findViewById<SearchBarView>(R.id.address_search_view).cityId

    override fun setHomeCityId2(cityId: String) {
        requireView().findViewById<SearchBarView>(R.id.address_search_view).setHomeCityId(cityId)
    }

    override fun handleBackPressed(): Boolean {
        // Back is consumed only to close the result list. Requesting focus on the root takes focus
        // off the search editor.
        return when {
            requireView().findViewById<SearchListView>(R.id.search_list_view).isVisible() -> {
                requireView().findViewById<SearchListView>(R.id.search_list_view).hideResults()
                view?.requestFocus()
                true
            }
            else -> false
        }
    }

    override fun onError(e: Exception) {
        // Also hides the progress bar that searchByString turned on.
        super.onError(e)
        requireView().findViewById<SearchBarView>(R.id.address_search_view).setProgressBarVisible(false)
    }
}
