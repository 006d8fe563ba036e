package com.priravik.driver.order

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.app.AppState
import com.priravik.driver.cache.memory.MemoryCache
import com.priravik.driver.feature.address.AddressSearchActivity
import com.priravik.driver.presentation.adapters.WaypointAdapter
import com.priravik.driver.responses.WaypointResponse
import com.priravik.driver.ui.activities.EditRouteActivity
import com.priravik.driver.util.touch.WaypointTouchCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Editing the current order's route (EditRouteActivity: "GetOrderHardway", "ReplaceHardwayEx"). */
@RunWith(RobolectricTestRunner::class)
class EditRouteTest : OrderTestBase() {
    @After
    fun clear() {
        AppState.online = false
        AppState.currentOrderId = null
        MemoryCache.getInstance().remove("EDIT_ROUTE")
    }

    private fun open(orderId: String): EditRouteActivity {
        AppState.online = true
        AppState.currentOrderId = orderId
        return Robolectric.buildActivity(EditRouteActivity::class.java).setup().get()
    }

    private fun route(screen: Activity): String? {
        val list = screen.findViewById<RecyclerView>(R.id.addressesList)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (list.adapter as WaypointAdapter).getRouteKey()
    }

    private fun pick(screen: Activity, text: String, lat: Double, position: Int?) {
        val started = shadowOf(screen).nextStartedActivityForResult
        assertEquals(AddressSearchActivity.REQUEST_CODE, started.requestCode)
        val point = WaypointResponse().apply { mainAddress = text; latitude = lat; longitude = 49.1 }
        val data = Intent().putExtra("extra_waypoint", point)
        if (position != null) data.putExtra("extra_position", position)
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, data)
    }

    @Test
    fun reordersAndReplacesPointsAndTheOrderKeepsTheRoute() {
        val screen = open("104")
        waitFor { route(screen) != null }
        val list = screen.findViewById<RecyclerView>(R.id.addressesList)
        WaypointTouchCallback(list.adapter as WaypointAdapter)
            .onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!)
        list.getChildAt(0).performClick()
        pick(screen, "Kremlin 5", 55.8, 0)
        val edited = "Kremlin 5;55.8;49.1|Kremlin 2;null;null"
        assertEquals(edited, route(screen))
        screen.findViewById<View>(R.id.saveRouteButton).performClick()
        waitFor { screen.isFinishing }
        val again = open("104")
        waitFor { route(again) != null }
        assertEquals(edited, route(again))
    }

    @Test
    fun aFinishedOrdersRouteIsNotEdited() {
        val screen = open("103")
        waitFor { screen.isFinishing }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals("The order's route can't be changed now", message.text.toString())
    }
}
