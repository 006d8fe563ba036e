/*
 * Drives the order card's map tab through Robolectric. openMap builds an OrderActivity for order
 * 102, waits until the right swipe button is shown, taps it, and returns the activity with its
 * navigation host. When the fine-location permission is granted, the map destination opens and the
 * test waits for its MapController to hold two route positions. When the permission is missing,
 * navigation stops at the permission step. Both tests rely on OrderTestBase having started the
 * stub server and signed in first.
 */
package com.priravik.driver.order

import android.Manifest
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.priravik.driver.R
import com.priravik.driver.feature.map.MapController
import com.priravik.driver.feature.order.OrderActivity
import com.priravik.driver.feature.order.OrderMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The order card's map tab: past the map permission step, the order's route on the map. */
@RunWith(RobolectricTestRunner::class)
class OrderMapTabTest : OrderTestBase() {
    private fun openMap(): Pair<OrderActivity, NavHostFragment> {
        // setup() takes the activity through create, start and resume before any view is looked
        // up.
        val card = Robolectric.buildActivity(OrderActivity::class.java, OrderActivity.createIntent(app, 102, "LIST", false, false)).setup().get()
        // The button is clicked only after waitFor has polled it into view.
        waitFor { card.findViewById<View>(R.id.swipe_button_right).isShown }
        card.findViewById<View>(R.id.swipe_button_right).performClick()
        val host = card.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return card to host
    }

    @Test
    fun showsTheRouteOnceTheMapMayShow() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val (card, host) = openMap()
        // Only the fine-location permission granted above lets navigation pass the permission step
        // and reach the map.
        waitFor { host.navController.currentDestination?.id == R.id.fragment_map }
        val map = host.childFragmentManager.primaryNavigationFragment as OrderMapFragment
        waitFor { map.getMapFeatures().filterIsInstance<MapController>().first().getRoutePositions().size == 2 }
        // While the map is up, the swipe button stays hidden.
        assertEquals(View.GONE, card.findViewById<View>(R.id.swipe_button_right).visibility)
        // Popping the map must land on the info destination, which shows that the map was pushed
        // on top of it.
        host.navController.popBackStack()
        assertEquals(R.id.fragment_info, host.navController.currentDestination?.id)
    }

    @Test
    fun withoutThePermissionTheStepAsksForIt() {
        val (_, host) = openMap()
        // No permission is granted in this test, so navigation halts at the permission destination
        // instead of the map.
        waitFor { host.navController.currentDestination?.id == R.id.map_permission }
        assertTrue(host.requireView().findViewById<View>(R.id.map_permission_allow).isShown)
    }
}
