package com.priravik.driver.feature.citymaps

import com.priravik.driver.data.maps.model.MapFile
import com.priravik.driver.data.maps.model.MapListItem

/** A screen of the city maps that takes the folder the driver picked for the maps. */
interface TreeUriReceiver {
    fun onTreeUriSelected(uri: String)
}

/** The offline maps list: the picked folder opens as the maps' place. */
interface MapSelectionView : TreeUriReceiver {
    fun openMapUri(uri: String)

    override fun onTreeUriSelected(uri: String) = openMapUri(uri)
}

/** A city map row: the map, downloaded when its file is there. */
data class CityMapItem(val map: MapFile) : MapListItem {
    val isDownloaded: Boolean get() = map.file != null
}
