package com.priravik.driver.feature.map

import android.os.Bundle

/** The arguments of [MapFragment]: the id of the marker it shows. */
class MapFragmentArgs(val id: String?) {
    fun toBundle(): Bundle = Bundle().apply { putString("id", id) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MapFragmentArgs = MapFragmentArgs(bundle.getString("id"))
    }
}
