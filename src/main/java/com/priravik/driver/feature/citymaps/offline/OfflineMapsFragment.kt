/*
 * Shows the offline city-map list with toolbar search, a storage picker and delete and warning
 * dialogs, acting as the view for an OfflineMapsPresenter fetched from Koin in onViewCreated. The
 * presenter pushes either the full list (showMaps) or search results (showSearchResults) into one
 * shared adapter. Taps on rows tagged with a CityMapItem go back to presenter.selectMap. Search
 * state is split across three places: the back-press callback's enabled flag marks an expanded
 * search, searchQuery holds a saved query to replay, and searchEnabled holds back the first
 * query-change event. These, plus the one-shot warning flag, are written in onSaveInstanceState
 * and read back on recreation.
 */
package com.priravik.driver.feature.citymaps.offline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.priravik.R
import com.priravik.driver.base.fragment.BaseFragment
import com.priravik.driver.data.maps.model.MapFile
import com.priravik.driver.data.maps.model.MapHeaderItem
import com.priravik.driver.data.maps.model.MapListItem
import com.priravik.driver.data.maps.model.StoragePlace
import com.priravik.driver.feature.citymaps.CityMapItem
import com.priravik.driver.feature.citymaps.CityMapsActivity
import com.priravik.driver.feature.citymaps.MapSelectionView
import com.priravik.driver.feature.dialog.alert.AlertDialogBuilder
import com.priravik.driver.util.hide
import com.priravik.driver.util.initSearchView
import com.priravik.driver.util.initToolbar
import com.priravik.driver.util.show
import com.priravik.driver.widget.adapter.ItemAdapter
import com.priravik.driver.widget.item.maps.offline.MapItemDelegate
import com.priravik.driver.widget.item.maps.offline.MapItemViewHolder
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf

private const val KEY_CAN_SHOW_WARNINGS = "can_show_warnings"
private const val KEY_ENABLED_SEARCH_MAP = "enabled_search_map"
private const val KEY_SEARCH_MAP = "search_map_query"

class OfflineMapsFragment :
    BaseFragment(),
    OfflineMapsView,
    MapSelectionView {

    private lateinit var presenter: OfflineMapsPresenter
    /**
     * Looked up through requireView on every access, so these are only usable while the fragment's
     * view exists.
     */
    private val toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
    private val rv_offline_maps: RecyclerView get() = requireView().findViewById(R.id.rv_offline_maps)
    private val empty_progress_bar: View get() = requireView().findViewById(R.id.empty_progress_bar)
    private var searchMenuItem: MenuItem? = null
    private var searchView: SearchView? = null

    /**
     * Cleared by the first showWarning, so each fragment instance shows at most one warning
     * dialog; it is saved so recreation does not reset it.
     */
    private var canShowWarnings = true
    /**
     * Holds the query restored from saved state. The next search expansion passes it to the
     * presenter and then empties it, so a later manual expand starts blank.
     */
    private var searchQuery: String = ""
    /**
     * Starts true; from the second change event on, every query change reaches the presenter.
     */
    private var searchEnabled: Boolean = true

    /**
     * True only when the list is non-empty and begins with a MapHeaderItem; an empty list gives
     * false.
     */
    private fun firstIsMap(items: List<MapListItem>): Boolean {
        return items.firstOrNull() is MapHeaderItem
    }

    private fun setupSearchView() {
        searchMenuItem = toolbar.menu.findItem(R.id.action_search)?.apply {
            // Stays hidden until the first showMaps, so search cannot be opened before the list
            // has loaded.
            isVisible = false
            setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    // While search is open, the enabled callback makes Back collapse the search
                    // instead of leaving; its state is also what gets saved as "search open".
                    backPressCallback.isEnabled = true
                    presenter.onSearchExpanded(searchQuery)
                    searchQuery = ""
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    backPressCallback.isEnabled = false
                    presenter.onSearchCollapsed()
                    return true
                }
            })
        }

        searchView = (searchMenuItem?.actionView as? SearchView)?.apply {
            // Int.MAX_VALUE lets the expanded field take the full toolbar width.
            this.maxWidth = Int.MAX_VALUE
            this.queryHint = getString(R.string.action_search_title)
            initSearchView(this)

            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String?): Boolean {
                    // the very first change event is not passed to the presenter
                    if (!searchEnabled) {
                        presenter.onSearchQueryChanged(newText ?: "")
                    }
                    searchEnabled = false
                    return true
                }

                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Returning false leaves submit to SearchView's default handling; filtering
                    // runs on change events only.
                    return false
                }
            })
        }
    }

    private fun setupToolbar(savedInstanceState: Bundle?) {
        initToolbar(toolbar, R.string.OfflineMaps, activity!!::onBackPressed, R.menu.fragment_offline_maps)

        // The query must be read before setupSearchView, because the expand listener consumes
        // searchQuery. restoreSearch then expands only after the listeners are in place.
        searchQuery = savedInstanceState?.getString(KEY_SEARCH_MAP) ?: ""
        setupSearchView()
        restoreSearch(searchQuery)
    }

    /**
     * Starts disabled so normal back navigation is untouched unless a search is expanded.
     */
    private val backPressCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            searchMenuItem?.collapseActionView()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        canShowWarnings = savedInstanceState?.getBoolean(KEY_CAN_SHOW_WARNINGS, true) ?: true
        // Restores whether search was open; restoreSearch re-expands only when this is true.
        backPressCallback.isEnabled = savedInstanceState?.getBoolean(KEY_ENABLED_SEARCH_MAP) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_offline_maps, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_CAN_SHOW_WARNINGS, canShowWarnings)
        outState.putBoolean(KEY_ENABLED_SEARCH_MAP, backPressCallback.isEnabled)
        // Saves the live text of the field, since searchQuery has usually been emptied by then.
        outState.putString(KEY_SEARCH_MAP, searchView?.query?.toString() ?: "")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = get<OfflineMapsPresenter> { parametersOf(this) }
        // Called before setupToolbar, whose restore path can already call the presenter through
        // the expand listener.
        presenter.setRestored(savedInstanceState != null)
        setupToolbar(savedInstanceState)

        rv_offline_maps.apply {
            adapter = this@OfflineMapsFragment.adapter
            setItemViewCacheSize(6)
            // With no animator, swapping between the full list and search results does not animate
            // rows.
            itemAnimator = null
            addItemDecoration(OfflineMapsItemDecoration(context))
        }

        // Bound to the view lifecycle, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressCallback)
    }

    override fun showMaps(items: List<MapListItem>) {
        val hadItems = adapter.items ?: emptyList<MapListItem>()

        searchMenuItem?.isVisible = true
        adapter.defaults = OfflineMapsDefaults
        adapter.items = items.toMutableList()
        rv_offline_maps.show()

        // Scrolls to the top only when a header-first list is replaced by one that does not start
        // with a header; other refreshes keep their position.
        if (firstIsMap(hadItems) && !firstIsMap(items)) {
            rv_offline_maps.scrollToPosition(0)
        }
    }

    override fun showSearchResults(items: List<MapListItem>) {
        // Search results are shown without the defaults that showMaps sets.
        adapter.defaults = null
        adapter.items = items.toMutableList()

        rv_offline_maps.scrollToPosition(0)
    }

    private fun getCityMapsActivity(): CityMapsActivity? {
        return activity as? CityMapsActivity
    }

    override fun showStorageChooser(map: MapFile, places: List<StoragePlace>) {
        val names = Array(places.size) {
            val item = places[it]
            val namePlace = if (item.isExternal) R.string.ExternalDir else R.string.InternalDir
            // Bytes divided by 1024³ give gigabytes; for example, 16106127360 free bytes become
            // 15.00 in the label.
            val freeSpace = item.storage.freeSpace.toDouble() / (1024 * 1024 * 1024)
            val totalSpace = item.storage.totalSpace.toDouble() / (1024 * 1024 * 1024)

            getString(namePlace) + " (%1\$.2f Gb/%2\$.2f Gb)".format(freeSpace, totalSpace)
        }

        AlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.SelectSDDrive)
            setItems(names, false)
            // The clicked item's tag is its index, which matches places because names is built in
            // the same order.
            setItemClickListener { presenter.selectStorage(map, places[it.tag as Int]) }
            setNegativeButton(R.string.CancelCaps)
            show()
        }
    }

    private val adapter: ItemAdapter<MapListItem, MapItemViewHolder<MapListItem>> =
        ItemAdapter<MapListItem, MapItemViewHolder<MapListItem>>().apply {
            viewBinder = MapItemDelegate()
            setOnItemClickListener {
                itemClickEvent(it)
            }
        }

    override fun showLoading() {
        empty_progress_bar.show()
    }

    override fun hideLoading() {
        empty_progress_bar.hide()
    }

    override fun notifyActivity() {
        // Does nothing when the host is not a CityMapsActivity.
        getCityMapsActivity()?.requestTreeAccess()
    }

    private fun restoreSearch(query: String?) {
        // Acts only if search was open when state was saved. Expanding the menu item fires
        // onMenuItemActionExpand, which replays searchQuery to the presenter.
        query.takeIf { backPressCallback.isEnabled }?.let { query ->
            searchView?.apply {
                onActionViewExpanded()
                setQuery(query, false)
            }
            searchMenuItem?.expandActionView()
        }
    }

    /**
     * Rows whose tag is not a CityMapItem are ignored.
     */
    private fun itemClickEvent(view: View) {
        (view.tag as? CityMapItem)?.let { item -> presenter.selectMap(item) }
    }

    override fun openMapUri(uri: String) {
        presenter.openMapUri(uri)
    }

    override fun showWarning(@StringRes messageRes: Int) {
        if (canShowWarnings) {
            // The flag is cleared before the dialog is built, so repeated calls cannot stack
            // dialogs.
            canShowWarnings = false

            AlertDialogBuilder(requireContext()).apply {
                setMessage(messageRes)
                show()
            }
        }
    }

    override fun showError(e: Exception) {
        super.showError(e)
        // Also hides the progress bar so it does not stay up after a failure.
        hideLoading()
    }

    override fun showDeleteDialog(map: MapFile) {
        // Falls back to the file name when the map's display name is empty.
        val mapName = map.info.name.takeIf(String::isNotEmpty) ?: map.info.fileName

        AlertDialogBuilder(requireContext()).apply {
            setTitle(mapName)
            setMessage(R.string.DeleteMapFileQst)
            setPositiveButton(R.string.DeleteCaps)
            setPositiveAction { presenter.deleteMap(map) }
            setNegativeButton(R.string.CancelCaps)
            show()
        }
    }
}
