package com.priravik.driver.feature.address

import android.os.Bundle
import com.priravik.driver.responses.WaypointResponse

/** The arguments of [SearchMapFragment]: the city to search in (or none), and the request code the pick goes back with. */
class SearchMapFragmentArgs(val cityData: WaypointResponse?, val requestCode: Int) {
    fun toBundle(): Bundle = Bundle().apply {
        putParcelable("cityData", cityData)
        putInt("requestCode", requestCode)
    }

    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): SearchMapFragmentArgs =
            SearchMapFragmentArgs(bundle.getParcelable("cityData"), bundle.getInt("requestCode"))
    }
}
