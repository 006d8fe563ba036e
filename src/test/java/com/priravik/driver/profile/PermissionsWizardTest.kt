/*
 * Checks the permissions wizard's steps, the "don't show again" box, and the MainActivity start
 * that ends the wizard. open() passes a deep link as the login_intent extra, and the wizard hands
 * that link's data on to MainActivity. The first test grants the runtime permissions, which leaves
 * the overlay, battery and autostart steps. The second grants none and reaches a step that has no
 * skip.
 */
package com.priravik.driver.profile

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.priravik.driver.R
import com.priravik.driver.ui.activities.MainActivity
import com.quararo.permission_wizard.PermissionsWizardActivityNew
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsWizardTest : ProfileTestBase() {
    private fun open(): PermissionsWizardActivityNew {
        // The login intent is nested in the wizard's intent as a Parcelable extra.
        val intent = Intent(app, PermissionsWizardActivityNew::class.java).putExtra("login_intent", Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://driver/orders")))
        return Robolectric.buildActivity(PermissionsWizardActivityNew::class.java, intent).setup().get()
    }

    private fun title(screen: PermissionsWizardActivityNew) = screen.findViewById<TextView>(R.id.tvTitle).text.toString()

    @Test
    fun stepsSkipDontShowAgainThenMain() {
        // POST_NOTIFICATIONS is given as a plain string rather than a Manifest constant.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, "android.permission.POST_NOTIFICATIONS")
        var screen = open()
        assertEquals("Over other apps", title(screen))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.cbDontShowAgain).visibility)
        // With the box checked, skipping the overlay step keeps it from showing on the next run,
        // as the second open below confirms.
        screen.findViewById<CheckBox>(R.id.cbDontShowAgain).isChecked = true
        screen.findViewById<Button>(R.id.bSkip).performClick()
        assertEquals("Battery", title(screen))
        // On the battery step, the continue button opens the system settings.
        assertEquals(screen.getString(R.string.open_settings), screen.findViewById<Button>(R.id.bContinue).text.toString())
        screen.findViewById<CheckBox>(R.id.cbDontShowAgain).isChecked = false // still checked from the step before
        screen.findViewById<Button>(R.id.bSkip).performClick()
        assertEquals("Autostart", title(screen))
        screen.findViewById<Button>(R.id.bContinue).performClick() // got it
        val main = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        // MainActivity receives the deep link's URI as its data.
        assertEquals(Uri.parse("exampleapp://driver/orders"), main.data)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags) // the wizard doesn't stay under it

        screen = open() // the overlay step is not shown again, the autostart warning was shown once
        assertEquals("Battery", title(screen))
        // Battery is the last step left on this run, so skipping it starts MainActivity.
        screen.findViewById<Button>(R.id.bSkip).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun backOnARequiredStepClosesTheApp() {
        val screen = open()
        // A Calls step may come first. If it does, it is skipped, so the check always lands on the
        // Location step.
        assertEquals("Location", title(screen).let { if (it == "Calls") { screen.findViewById<Button>(R.id.bSkip).performClick(); title(screen) } else it })
        // A required step hides its skip button.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.bSkip).visibility)
        // Back on a required step finishes the wizard.
        screen.onBackPressedDispatcher.onBackPressed()
        assertTrue(screen.isFinishing)
    }
}
