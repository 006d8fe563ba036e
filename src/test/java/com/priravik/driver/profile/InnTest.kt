/*
 * Checks that the INN screen saves a number and later removes it. The activity is opened a second
 * time in between to see the saved number come back. open() builds the activity and waits until
 * inn_root is visible before any view is used.
 */
package com.priravik.driver.profile

import android.view.View
import android.widget.Button
import com.priravik.driver.R
import com.priravik.driver.feature.driverinfo.changeinn.ChangeInnActivity
import com.priravik.driver.widget.edittext.FormatEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InnTest : ProfileTestBase() {
    private fun open(): ChangeInnActivity {
        val screen = Robolectric.buildActivity(ChangeInnActivity::class.java).setup().get()
        waitFor { screen.findViewById<View>(R.id.inn_root).visibility == View.VISIBLE }
        return screen
    }

    @Test
    fun setsAndRemovesTheInn() {
        var screen = open()
        val save = screen.findViewById<Button>(R.id.save_inn_view)
        // This click switches the INN on so that the number field is taken into account.
        screen.findViewById<View>(R.id.enable_inn_container).performClick()
        screen.findViewById<FormatEditText>(R.id.inn_number_view).rawText = "12345"
        assertFalse(save.isEnabled) // too short for 12 digits
        screen.findViewById<FormatEditText>(R.id.inn_number_view).rawText = "123456789012"
        assertTrue(save.isEnabled)
        save.performClick()
        // Saving finishes the screen and shows a toast.
        waitFor { screen.isFinishing }
        assertEquals("The INN is saved", ShadowToast.getTextOfLatestToast())

        screen = open()
        // The 12-digit number saved in the first half is shown again when the screen reopens.
        assertEquals("123456789012", screen.findViewById<FormatEditText>(R.id.inn_number_view).rawText)
        screen.findViewById<View>(R.id.enable_inn_container).performClick() // switched off: the number goes
        screen.findViewById<Button>(R.id.save_inn_view).performClick()
        waitFor { screen.isFinishing }
        assertEquals("The INN is removed", ShadowToast.getTextOfLatestToast())
    }
}
