/*
 * Shows gas stations on a map together with a horizontal, page-snapping card list and a row of
 * filter chips, all driven by GasStationsViewModel. Station states from the view model pass
 * through showStationsState into the observable stations property, which feeds both the card
 * adapter and the map markers. Marker taps, card snaps and restored state all end in
 * selectStation, which focuses the map and scrolls the cards. When the user moves the map,
 * positions go into positionChannel, which hides the cards and, after a one-second pause, asks the
 * view model to reload around the new center.
 */
package com.priravik.driver.feature.gasstations.map

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.priravik.R
import com.priravik.driver.app.AppState
import com.priravik.driver.domain.model.gasstations.GasFilter
import com.priravik.driver.domain.model.gasstations.GasStation
import com.priravik.driver.feature.gasstations.map.holders.FilterItemHolder
import com.priravik.driver.feature.gasstations.map.holders.StationItemHolder
import com.priravik.driver.feature.map.MapBaseFragment
import com.priravik.driver.feature.map.MapController
import com.priravik.driver.feature.map.MapLayer
import com.priravik.driver.feature.map.MarkerAdapter
import com.priravik.driver.feature.map.OverlayMapLayer
import com.priravik.driver.feature.map.StaticMapLayer
import com.priravik.driver.theme.ThemeResolver
import com.priravik.driver.ui.messages.MessageHelper
import com.priravik.driver.util.CoroutineUtils
import com.priravik.driver.util.ErrorHandler
import com.priravik.driver.util.LiveDataUtils
import com.priravik.driver.util.ThemeUtils
import com.priravik.driver.util.ToolbarUtils
import com.priravik.driver.util.ViewUtils
import com.priravik.driver.widget.GestureTouchListener
import com.priravik.driver.widget.NoSwipeBehavior
import com.priravik.driver.widget.adapter.ItemAdapter
import com.priravik.driver.widget.adapter.ItemBinding
import com.priravik.driver.widget.adapter.ItemDefinition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.properties.Delegates

class GasStationsMapFragment : MapBaseFragment() {

    override val showTrackButton: Boolean
        get() = true

    private val viewModel: GasStationsViewModel by lazy {
        ViewModelProvider(this).get(GasStationsViewModel::class.java)
    }

    /**
     * Each filter is keyed by its code, and a click reads the view tag as a String, so the filter
     * holder must store a String tag or the cast throws.
     */
    private val filtersAdapter = ItemAdapter<GasFilter, FilterItemHolder>().apply {
        setDefinition(FilterItemHolder.DEFINITION)
        setBinding(ItemBinding { it?.code })
        setClickListener {
            viewModel.selectFilter(it.tag as String)
        }
    }

    /**
     * A card click casts the view tag to GasStation, so StationItemHolder must put its station in
     * the tag.
     */
    private val stationsAdapter = ItemAdapter<GasStation, StationItemHolder>().apply {
        setDefinition(ItemDefinition(R.layout.item_gas_station, ::StationItemHolder))
        setClickListener {
            openStationDetails(it.tag as GasStation)
        }
    }

    // Map center positions reported after the user moves the map
    private val positionChannel = Channel<Pair<Double, Double>>(1)

    private var snackbar: Snackbar? = null
    /**
     * Pending job that shows the cards again; it is cancelled on every new map movement so only
     * the last one runs.
     */
    private var stationsJob: Job? = null
    /**
     * Survives recreation through onSaveInstanceState and onCreate, and is applied again each time
     * stations load.
     */
    private var selectedStationUid: String? = null
    private lateinit var stationsBehavior: BottomSheetBehavior<RecyclerView>
    /**
     * Set per fragment instance, not per view, so only the first list setup drops the initial snap
     * emission.
     */
    private var firstLaunch = true

    /**
     * The setter is renamed because its default JVM name would clash with the private setStations
     * method. Every assignment, even of an equal list, pushes a copy to the card adapter and the
     * full list to the map markers.
     */
    @set:JvmName("putStations") private var stations: List<GasStation> by Delegates.observable(emptyList()) { _, _, new ->
        stationsAdapter.setItems(new.toList())
        mapController.setMarkers(new)
    }

    /**
     * A marker tap reports its station uid here, which then follows the same path as a card snap.
     */
    private val mapController: MapController by lazy {
        MapController { uid -> selectStation(uid) }
    }

    /**
     * Starts in tracking mode; touches on the map and card snaps switch tracking off.
     */
    private val markerAdapter: MarkerAdapter by lazy {
        MarkerAdapter().apply {
            setClickListener(::onTrackLocationClicked)
            setTracking(true)
        }
    }

    private val layers: List<MapLayer> by lazy { listOf(markerAdapter, StaticMapLayer(), OverlayMapLayer(), mapController) }

    override val mapLayers get() = layers

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only read here; the selection is applied later in showStations, once the station list
        // exists.
        selectedStationUid = savedInstanceState?.getString(STATE_SELECTED_STATION)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The inflater is cloned with a ContextThemeWrapper so the layout takes the theme chosen
        // by ThemeResolver instead of the activity's own.
        val themedInflater = inflater.cloneInContext(ContextThemeWrapper(activity, ThemeResolver.getThemeRes(activity)))
        val view = themedInflater.inflate(R.layout.fragment_gas_stations_map, container, false)
        attachMap(view.findViewById<View>(R.id.const_map_root), R.id.rv_gas_filters to 4)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupFilters()
        // Must run before initMap, because hideStationCards uses the lateinit stationsBehavior
        // that is set here.
        initStationsList()
        initMap()
        observeViewModel()
        // Runs after the observers are attached, so the loaded result is handled by
        // showStationsState.
        moveToUserLocation()

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initMap() {
        // The first callback stops marker tracking; the second queues the current map center.
        mapView.setOnTouchListener(GestureTouchListener(
            { markerAdapter.setTracking(false) },
            { positionChannel.trySend(currentLatLng()) }
        ))

        // onEach runs for every position before debounce, so the cards hide at once, while the
        // reload waits for 1000 ms without a new position. For example, positions at 0, 400 and
        // 900 ms cause one onMapMoved call at about 1900 ms. trySend never suspends: if the single
        // buffered slot is still full, the new position is dropped.
        CoroutineUtils.safeLaunch(uiScope) {
            // The collector's own scope is passed on, so the re-show job stops when this
            // collection is cancelled.
            val scope = this
            positionChannel
                .receiveAsFlow()
                .onEach { hideStationCards(scope) }
                .debounce(1000L)
                .collect { viewModel.onMapMoved(it, true) }
        }
    }

    private fun observeViewModel() {
        observe(viewModel.filters) { filtersAdapter.setItems(it) }
        observe(LiveDataUtils.distinct(viewModel.stationsState), ::showStationsState)
        observe(viewModel.message) { MessageHelper.show(context, it, false) }
        // With no context, such as after detaching, the error is dropped.
        observe(viewModel.error) { ErrorHandler.show(context ?: return@observe, it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        selectedStationUid?.let {
            outState.putString(STATE_SELECTED_STATION, it)
        }
    }

    override fun onDestroyView() {
        // The adapters are fields that outlive the view, so they are cleared while the view still
        // exists, before super.onDestroyView.
        requireView().findViewById<RecyclerView>(R.id.rv_gas_stations).adapter = null
        requireView().findViewById<RecyclerView>(R.id.rv_gas_filters).adapter = null
        super.onDestroyView()
    }

    private fun initStationsList(): RecyclerView {
        val stationsList = requireView().findViewById<RecyclerView>(R.id.rv_gas_stations)
        stationsList.layoutManager = LinearLayoutManager(stationsList.context, RecyclerView.HORIZONTAL, false)
        stationsList.adapter = stationsAdapter
        stationsList.itemAnimator = null
        PagerSnapHelper().attachToRecyclerView(stationsList)
        // Snap positions are mapped to station uids, and distinctUntilChanged stops the same card
        // from being selected again. The drop count is worked out once, when the flow is built.
        CoroutineUtils.safeLaunch(uiScope) {
            ViewUtils.snapPositions(stationsList)
                .drop(consumeFirstLaunch())
                .map { stationsAdapter.getItems()?.get(it)?.uid }
                .distinctUntilChanged()
                .collect {
                    markerAdapter.setTracking(false)
                    selectStation(it)
                }
        }
        // Stored for later use, because hideStationCards and scrollToSelectedStation toggle this
        // sheet.
        BottomSheetBehavior.from(requireView().findViewById<RecyclerView>(R.id.rv_gas_stations)).also {
            stationsBehavior = it
            ViewUtils.show(it)
        }
        return stationsList
    }

    // Returns how many list positions to skip: the first emission is skipped only once
    private fun consumeFirstLaunch(): Int {
        // The first call returns 1, and every later call returns 0.
        if (firstLaunch) {
            firstLaunch = false
            return 1
        }
        return 0
    }

    private fun setupToolbar() {
        ToolbarUtils.setup(
            requireView().findViewById<Toolbar>(R.id.fragment_toolbar),
            R.string.gas_stations_title,
            (activity!!)::onBackPressed
        )
    }

    private fun moveToUserLocation() {
        // Falls back to the map's current focus point when no last location is known; both are
        // latitude-to-longitude pairs.
        val location = AppState.lastLocation?.let { it.latitude to it.longitude } ?: currentLatLng()
        viewModel.loadStations(location)
    }

    private fun setupFilters(): RecyclerView {
        val rvFilter = requireView().findViewById<RecyclerView>(R.id.rv_gas_filters)
        rvFilter.adapter = filtersAdapter
        rvFilter.itemAnimator = null
        return rvFilter
    }

    private fun currentLatLng(): Pair<Double, Double> = ViewUtils.getFocusPos(mapView).let {
        // y comes first so the pair keeps the latitude-to-longitude order used everywhere else.
        it.y to it.x
    }

    private fun onTrackLocationClicked() {
        CoroutineUtils.safeLaunch(uiScope) {
            // Reads the center after 300 ms rather than at once, so the value sent reflects the
            // map after the tap has had time to take effect.
            delay(300)
            positionChannel.trySend(currentLatLng())
        }
    }

    // Hides the station cards while the map moves and shows them again after a short delay
    private fun hideStationCards(scope: CoroutineScope) {
        ViewUtils.hide(stationsBehavior)
        stationsJob?.cancel()
        // During steady movement the cards stay hidden, because each call cancels the pending
        // show. They reappear 300 ms after the last position arrives.
        stationsJob = scope.launch {
            delay(300)
            ViewUtils.show(stationsBehavior)
        }
    }

    private fun openStationDetails(station: GasStation) {
        mapView.setBackgroundColor(ThemeUtils.resolveColor(requireContext(), R.attr.taximaximBackground))
        mapView.post {
            findNavController().let {
                // A second posted tap finds the destination already changed and does nothing,
                // instead of navigating again from the details screen.
                if (it.currentDestination?.id == R.id.stationsMapFragment) {
                    it.navigate(GasStationsMapFragmentDirections.openDetails(station))
                }
            }
        }
    }

    /**
     * Marker taps, card snaps and restored state all pass through here, so the saved uid always
     * matches the last selection.
     */
    private fun selectStation(uid: String?) {
        selectedStationUid = uid
        showStationSelection(uid)
    }

    private fun scrollToSelectedStation(uid: String?) {
        stationsAdapter.getItems()?.let { items ->
            val scrollPos = items.indexOfFirst { it.uid == uid }
                .takeIf {
                    val stationsList = requireView().findViewById<RecyclerView>(R.id.rv_gas_stations)
                    it != RecyclerView.NO_POSITION && it != ViewUtils.currentPosition(stationsList)
                } ?: -1
            if (scrollPos != -1) {
                stationsBehavior.let { ViewUtils.show(it) }
                uiScope?.launch {
                    delay(100)
                    requireView().findViewById<RecyclerView>(R.id.rv_gas_stations).scrollToPosition(scrollPos)
                }
            }

        }
    }

    private fun focusOnStation(uid: String?) {
        // An unknown uid has no position, so the map stays where it is.
        mapController.getStationPosition(uid)?.let {
            mapView.setFocusPos(it, 0.3f)
        }
    }

    private fun showStationSelection(uid: String?) {
        focusOnStation(uid)
        scrollToSelectedStation(uid)
    }

    private fun showStations(list: List<GasStation>) {
        setStations(list)
        ViewUtils.updateList(requireView().findViewById(R.id.rv_gas_stations))
        // Reapplies the restored or previous selection after every load.
        selectedStationUid?.let { showStationSelection(it) }
    }

    private fun showEmptyFilterState() {
        setStations(emptyList())
        showSnackbar(R.string.gas_stations_no_stations_for_filters, true)
    }

    private fun showEmptyState() {
        setStations(emptyList())
        showSnackbar(R.string.gas_stations_no_stations_total, false)
    }

    private fun showSnackbar(@StringRes messageRes: Int, withReset: Boolean) {
        snackbar = Snackbar.make(requireView().findViewById<CoordinatorLayout>(R.id.coord_root), messageRes, Snackbar.LENGTH_INDEFINITE)
            .also { it.setBehavior(NoSwipeBehavior()) }

        // Only the filter-empty state offers a reset; an empty total has nothing to reset.
        if (withReset) snackbar?.setAction(R.string.gas_stations_no_stations_reset) {
            viewModel.reset()
        }

        snackbar?.show()
    }

    private fun showStationsState(state: StationsState) {
        // Dismisses any earlier snackbar so a new state never stacks messages on top of old ones.
        snackbar?.dismiss()
        when (state) {
            is StationsState.Loaded -> showStations(state.items)
            is StationsState.Empty -> showEmptyFilterState()
            is StationsState.NoStations -> showEmptyState()
        }
    }

    private fun setStations(list: List<GasStation>) {
        stations = list
    }

    companion object {
        private const val STATE_SELECTED_STATION = "selected_station_uid"
    }

}
