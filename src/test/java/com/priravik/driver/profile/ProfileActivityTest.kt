/*
 * Checks the profile screen's header values, its list rows, the add-funds button, and the
 * developer mode reached by tapping the face seven times. open() sets AppState.driverLogin before
 * the activity is built, and the login "101" appears as csValue. It then waits for the list
 * adapter to have items. With the login "driver1", the seven taps open no dialog.
 */
package com.priravik.driver.profile

import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.appComponent
import com.priravik.driver.R
import com.priravik.driver.app.AppState
import com.priravik.driver.model.BindingItem
import com.priravik.driver.ui.activities.AddFundsActivity
import com.priravik.driver.ui.activities.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest : ProfileTestBase() {
    private fun open(login: String): ProfileActivity {
        AppState.driverLogin = login
        val screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        waitFor { screen.findViewById<ListView>(R.id.listview).adapter.count > 0 }
        return screen
    }

    /**
     * Seven taps on the face are what open the developer dialog in the first test.
     */
    private fun tapFace(screen: ProfileActivity) = repeat(7) { screen.findViewById<View>(R.id.face).performClick() }

    @Test
    fun showsTheProfileAddsFundsAndTogglesDeveloperMode() {
        val screen = open("101")
        assertEquals("101", screen.findViewById<TextView>(R.id.csValue).text.toString())
        assertEquals("A-1001", screen.findViewById<TextView>(R.id.accountValue).text.toString())
        assertEquals("1500.00 RUB", screen.findViewById<TextView>(R.id.balanceValue).text.toString())
        val rows = screen.findViewById<ListView>(R.id.listview).adapter
        // There are three rows: name, car and the application version.
        assertEquals(listOf("Name", "Car", screen.getString(R.string.ApplicationVersion)), (0 until rows.count).map { (rows.getItem(it) as BindingItem).title })
        // The values are read from index 1, so only the car and the version are checked.
        assertEquals(listOf("Kia Rio A123BC", "1.0 (1)"), (1 until rows.count).map { (rows.getItem(it) as BindingItem).value })

        val addFunds = screen.findViewById<View>(R.id.fab_addfunds)
        assertEquals(View.VISIBLE, addFunds.visibility)
        addFunds.performClick()
        assertEquals(AddFundsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)

        tapFace(screen)
        // Choosing the item at position 1 turns developer mode on and stores 1 as
        // current_developer_service.
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 1, 1)
        assertTrue(appComponent(app).prefs.getBoolean("is_developer", false))
        assertEquals(1, appComponent(app).prefs.getInt("current_developer_service", 0))
        assertEquals("You are now a developer :D", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLongLoginHasNoDeveloperMode() {
        val screen = open("driver1")
        tapFace(screen)
        // A null latest dialog means no dialog was shown at all during this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
