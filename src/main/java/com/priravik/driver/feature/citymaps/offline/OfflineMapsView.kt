package com.priravik.driver.feature.citymaps.offline

import androidx.annotation.StringRes
import com.priravik.driver.data.maps.model.MapFile
import com.priravik.driver.data.maps.model.MapListItem
import com.priravik.driver.data.maps.model.StoragePlace

/** The offline maps list, as its presenter drives it. */
interface OfflineMapsView {
    fun showMaps(items: List<MapListItem>)
    fun showSearchResults(items: List<MapListItem>)
    fun showStorageChooser(map: MapFile, places: List<StoragePlace>)
    fun showLoading()
    fun hideLoading()
    /** No place to keep maps: the driver is asked for a folder. */
    fun notifyActivity()
    fun showWarning(@StringRes messageRes: Int)
    fun showError(e: Exception)
    fun showDeleteDialog(map: MapFile)
}
