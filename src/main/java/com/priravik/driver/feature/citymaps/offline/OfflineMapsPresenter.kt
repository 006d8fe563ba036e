package com.priravik.driver.feature.citymaps.offline

import android.content.Context
import android.os.Environment
import android.provider.DocumentsContract
import com.priravik.R
import com.priravik.driver.data.maps.model.MapFile
import com.priravik.driver.data.maps.model.MapHeaderItem
import com.priravik.driver.data.maps.model.MapInfo
import com.priravik.driver.data.maps.model.MapListItem
import com.priravik.driver.data.maps.model.StoragePlace
import com.priravik.driver.feature.citymaps.CityMapItem
import com.priravik.driver.network.RequestRunner
import java.io.File

/**
 * The offline city maps: the maps the server offers (named call "CityMaps"), each downloaded
 * (`GET api/v1/maps/{fileName}`) into a maps folder of the device the driver chooses, or deleted;
 * a search by name; a folder the driver picked is kept as the maps' place.
 */
class OfflineMapsPresenter(private val view: OfflineMapsView, private val context: Context) {
    private var maps: List<MapFile> = emptyList()
    private var query: String? = null
    private val prefs get() = context.getSharedPreferences("city_maps", Context.MODE_PRIVATE)

    fun setRestored(restored: Boolean) = load()

    private fun load() {
        view.showLoading()
        RequestRunner.run<Array<MapInfo>>(context, Array<MapInfo>::class.java, { RequestRunner.callNamed(it, "CityMaps", emptyMap()) }) { outcome ->
            view.hideLoading()
            val infos = outcome.data
            if (infos == null) {
                view.showError(Exception(outcome.result.message ?: context.getString(R.string.ErrorTryAgain)))
                return@run
            }
            maps = infos.map { info -> MapFile(info, storagePlaces().map { File(it.storage, info.fileName) }.firstOrNull(File::exists)) }
            show()
        }
    }

    private fun show() {
        val current = query
        if (current != null) {
            view.showSearchResults(maps.filter { it.info.name.contains(current, ignoreCase = true) }.map(::CityMapItem))
            return
        }
        val (downloaded, available) = maps.map(::CityMapItem).partition { it.isDownloaded }
        val items = mutableListOf<MapListItem>()
        if (downloaded.isNotEmpty()) items += listOf(MapHeaderItem(R.string.DownloadedMaps)) + downloaded
        if (available.isNotEmpty()) items += listOf(MapHeaderItem(R.string.AvailableMaps)) + available
        view.showMaps(items)
    }

    /** The device's maps folders: the app's own on the internal storage and on each card, and the folder the driver picked. */
    fun storagePlaces(): List<StoragePlace> {
        val places = context.getExternalFilesDirs("maps").filterNotNull().mapIndexed { index, dir ->
            StoragePlace(dir, index > 0 || Environment.isExternalStorageRemovable(dir))
        }.ifEmpty { listOf(StoragePlace(File(context.filesDir, "maps"), false)) }
        val picked = prefs.getString("folder", null)?.let { StoragePlace(File(it), true) }
        return places + listOfNotNull(picked)
    }

    fun selectMap(item: CityMapItem) {
        if (item.isDownloaded) {
            view.showDeleteDialog(item.map)
            return
        }
        val places = storagePlaces().filter { it.storage.exists() || it.storage.mkdirs() }
        when (places.size) {
            0 -> view.notifyActivity()
            1 -> selectStorage(item.map, places[0])
            else -> view.showStorageChooser(item.map, places)
        }
    }

    fun selectStorage(map: MapFile, place: StoragePlace) {
        if (place.storage.usableSpace in 1 until map.info.size) {
            view.showWarning(R.string.NotEnoughSpace)
            return
        }
        view.showLoading()
        RequestRunner.run<String>(context, String::class.java, { client ->
            val content = RequestRunner.decode<String>(client.send("GET", "api/v1/maps/${map.info.fileName}", emptyMap()), String::class.java)
            File(place.storage, map.info.fileName).writeText(content.orEmpty())
            ""
        }) { outcome ->
            view.hideLoading()
            if (outcome.result.success) load() else view.showError(Exception(outcome.result.message ?: context.getString(R.string.ErrorTryAgain)))
        }
    }

    fun deleteMap(map: MapFile) {
        map.file?.delete()
        load()
    }

    /** The storage the driver picked (a volume's tree, "primary" the shared storage) becomes a place for the maps. */
    fun openMapUri(uri: String) {
        val volume = DocumentsContract.getTreeDocumentId(android.net.Uri.parse(uri)).substringBefore(':')
        val path = if (volume == "primary") Environment.getExternalStorageDirectory().path else "/storage/$volume"
        prefs.edit().putString("folder", path).apply()
        load()
    }

    fun onSearchExpanded(query: String) {
        this.query = query
        show()
    }

    /** Changes while the search is closed (its field being cleared) are no search. */
    fun onSearchQueryChanged(query: String) {
        if (this.query == null) return
        this.query = query
        show()
    }

    fun onSearchCollapsed() {
        query = null
        show()
    }
}
