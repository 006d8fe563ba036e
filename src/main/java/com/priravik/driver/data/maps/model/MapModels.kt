package com.priravik.driver.data.maps.model

import androidx.annotation.StringRes
import java.io.File

/** A row of the city maps list. */
interface MapListItem

/** A heading row of the list. */
data class MapHeaderItem(@StringRes val title: Int) : MapListItem

/** A city map the server offers: its file name, name and size in bytes. */
data class MapInfo(val fileName: String, val name: String, val size: Long)

/** A map and its file on the device (null while it is not downloaded). */
data class MapFile(val info: MapInfo, val file: File?)

/** A place on the device the maps can be kept in. */
data class StoragePlace(val storage: File, val isExternal: Boolean)
