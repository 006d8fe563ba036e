package com.priravik.driver.feature.address

import android.location.Location
import androidx.fragment.app.Fragment
import com.priravik.driver.app.ApiResponse
import com.priravik.driver.app.AppState
import com.priravik.driver.app.RequestListener
import com.priravik.driver.data.DriverHelper
import com.priravik.driver.responses.WaypointResponse

/**
 * Looks addresses up for the map search (`GET api/v1/addresses/search`): the address at the map's
 * centre, addresses by text within the chosen city, or around a place.
 */
class SearchPresenter(private val view: SearchMapView) {
    /** The driver's own city is the one the search starts in. */
    fun start() {
        view.setHomeCityId2(AppState.currentCityId.toString())
    }

    fun searchByPoint() = search(null, view.getCurrentLocation()) { it.firstOrNull()?.let(view::showAddress) }

    fun searchByQuery(query: String) = search(query, view.getCurrentLocation()) { view.showSearchResults(it) }

    fun searchByLocation(location: Location) = search(null, location) { view.showSearchResults(it) }

    private fun cityId(): Long = view.getCityId2().toLongOrNull() ?: AppState.currentCityId.toLong()

    private fun search(query: String?, location: Location, show: (List<WaypointResponse>) -> Unit) {
        val listener = (view as Fragment).activity as? RequestListener ?: return
        object : DriverHelper<Array<WaypointResponse>>(listener, Array<WaypointResponse>::class.java) {
            override fun onResult(data: Array<WaypointResponse>?, response: ApiResponse) {
                if ((view as Fragment).view == null) return
                if (response.success) show(data?.toList().orEmpty()) else view.onError(Exception(response.message))
            }
        }.searchAddresses(cityId(), query, location.latitude.toString(), location.longitude.toString())
    }
}
