/*
 * Runs ChangeCarActivity against the stub server as one ordered sequence. It lists the two cars,
 * opens the add-car page, then chooses and saves the second car. Next it reopens the screen to see
 * that car selected, fails to remove it, and removes the other car. Finally it checks that
 * OrganizationActivity for organization 1 lists the remaining car last. open returns only after
 * the save button is enabled, and confirm presses the positive button of the latest dialog; the
 * second open relies on the choice saved by the first.
 */
package com.priravik.driver.profile

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.feature.driverinfo.changecar.ChangeCarActivity
import com.priravik.driver.feature.organization.OrganizationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChangeCarTest : ProfileTestBase() {
    /**
     * Lays the list out in a 1000×2000 box so its rows exist, and returns them in order.
     */
    private fun rows(screen: ChangeCarActivity): List<View> {
        val list = screen.findViewById<RecyclerView>(R.id.rvCarList)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun open(): ChangeCarActivity {
        val screen = Robolectric.buildActivity(ChangeCarActivity::class.java).setup().get()
        waitFor { screen.findViewById<Button>(R.id.bSaveSelectedCar).isEnabled }
        return screen
    }

    private fun confirm() {
        // Waits for a dialog to be showing before reading it as an AlertDialog.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun choosesSavesAndRemovesACar() {
        var screen = open()
        assertEquals(listOf("Kia Rio A123BC", "Skoda Octavia K456MH"), rows(screen).map { it.findViewById<TextView>(R.id.tvCarName).text.toString() })
        screen.findViewById<View>(R.id.addAutoContainer).performClick()
        // The add container starts a web page whose address is the server URL followed by the
        // add-car path.
        assertEquals(server.url() + "api/v1/profile/pages/add-car", shadowOf(screen).nextStartedActivity.getStringExtra("web_url"))

        rows(screen)[1].performClick()
        screen.findViewById<Button>(R.id.bSaveSelectedCar).performClick()
        waitFor { screen.isFinishing }
        assertEquals("You now drive Skoda Octavia K456MH", ShadowToast.getTextOfLatestToast())

        screen = open()
        // The reopened screen marks the saved car as selected.
        assertTrue(rows(screen)[1].isSelected)
        rows(screen)[1].findViewById<View>(R.id.ibRemoveCar).performClick() // the car in use can't go
        confirm()
        // Removing the car in use is confirmed but refused with a message dialog, and both cars
        // stay listed.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "You can't remove the car you drive" }
        assertEquals(2, rows(screen).size)

        rows(screen)[0].findViewById<View>(R.id.ibRemoveCar).performClick()
        confirm()
        // Removing the other car leaves one row and shows a removal toast.
        waitFor { rows(screen).size == 1 }
        assertEquals("Kia Rio A123BC is removed", ShadowToast.getTextOfLatestToast())
        // the organization's cars are the same list
        val org = Robolectric.buildActivity(OrganizationActivity::class.java, Intent(app, OrganizationActivity::class.java).putExtra("ID_ORGANIZATION", 1L)).setup().get()
        val info = org.findViewById<RecyclerView>(R.id.organization_info_list)
        waitFor { info.adapter!!.itemCount > 0 }
        // Measuring and laying out the list creates its children, so the last row can be read.
        info.measure(0, 0); info.layout(0, 0, 1000, 2000)
        // The organization's list ends with the car that is left.
        assertEquals("Skoda Octavia K456MH", info.getChildAt(info.childCount - 1).findViewById<TextView>(R.id.title).text.toString())
    }
}
