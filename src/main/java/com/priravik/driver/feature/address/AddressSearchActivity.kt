/*
 * Hosts the map address search in one fragment container and sends the picked address back to the
 * caller. onCreate adds a SearchMapFragment with no city and REQUEST_CODE. Back goes to that
 * fragment first. The fragment reports the pick through onAddressSelected, which sets RESULT_OK
 * with the waypoint and closes.
 */
package com.priravik.driver.feature.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.priravik.driver.R
import com.priravik.driver.responses.WaypointResponse
import com.priravik.driver.ui.activities.BaseActivity
import com.priravik.driver.ui.base.ChannelHost

/**
 * Picks an address on the map or by search within a city ([SearchMapFragment]) and returns it as
 * [EXTRA_WAYPOINT] to the screen that asked with request code [REQUEST_CODE].
 */
class AddressSearchActivity : BaseActivity(), AddressHost {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If setLayout reports failure, the screen sets up nothing more.
        if (!setLayout(R.layout.activity_address_search)) return
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            val args = SearchMapFragmentArgs(null, REQUEST_CODE)
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, SearchMapFragment().apply { arguments = args.toBundle() })
                .commit()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The fragment handles Back when it is a ChannelHost and its handleBackPressed returns
        // true; otherwise the activity closes as usual.
        if ((supportFragmentManager.findFragmentById(R.id.fragment_container) as? ChannelHost)?.handleBackPressed() == true) return
        @Suppress("DEPRECATION")
        super.onBackPressed()
    }

    override fun onAddressSelected(requestCode: Int, waypoint: WaypointResponse) {
        // The caller's "extra_position" goes back unchanged, or -1 when it was not given; the
        // requestCode argument is not used here.
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_WAYPOINT, waypoint).putExtra("extra_position", intent.getIntExtra("extra_position", -1)))
        finish()
    }

    companion object {
        const val REQUEST_CODE = 250
        const val EXTRA_WAYPOINT = "extra_waypoint"

        @JvmStatic
        fun start(activity: Activity) = activity.startActivityForResult(Intent(activity, AddressSearchActivity::class.java), REQUEST_CODE)

        @JvmStatic
        fun startForResult(activity: Activity) = start(activity)
    }
}
