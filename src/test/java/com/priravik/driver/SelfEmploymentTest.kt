/*
 * Walks the self-employment screen through onboarding, registration and the choice to work as
 * self-employed, against a stub server, with driver1 signed in and not yet registered. The shown
 * helper returns a view only while it and its ancestors are visible, which tells which state the
 * screen has reached. options opens the footer dialog and presses its positive or negative button.
 * Outcomes are checked on screen through toasts and on the server through Money.selfEmployed.
 */
package com.priravik.driver

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.appComponent
import com.priravik.onboardings.OnboardingActivity
import com.priravik.screen.self_employment.SelfEmploymentActivity
import login.loginComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.DispatchServer
import stubs.Money

/** Self-employment against the stub server, as driver1 (not registered yet). */
@RunWith(RobolectricTestRunner::class)
class SelfEmploymentTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        server = DispatchServer(0).start()
        appComponent(app).prefs.edit().putString("server_url", server.url()).commit()
        loginComponent(app).loginRepository.signIn("driver1", "secret")
    }

    @After
    fun tearDown() = server.stop()

    private fun until(what: String, done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun Activity.shown(id: Int): View? = findViewById<View>(id)?.takeIf { it.isShown }

    private fun options(positive: Boolean, screen: Activity) {
        screen.findViewById<View>(R.id.btnFooter).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(if (positive) R.id.btnPositive else R.id.btnNegative).performClick()
    }

    @Test
    fun detailsOnboardingThenRegisterThenWorkAsSelfEmployed() {
        val screen = Robolectric.buildActivity(SelfEmploymentActivity::class.java).setup().get()
        until("the details") { screen.shown(R.id.btnFooter) != null }
        val first = screen.findViewById<View>(R.id.layoutFirstAction)
        // Before registration only the first action is clickable. After it, the first is disabled
        // and the second enabled.
        until("the state") { first.isClickable }
        assertFalse(screen.findViewById<View>(R.id.layoutSecondAction).isClickable)

        first.performClick()
        // The onboarding is started for a result. The test builds it by hand, steps through it
        // with six Next taps until it finishes, and then delivers RESULT_OK back to the screen.
        val onboarding = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(OnboardingActivity::class.java.name, onboarding.component!!.className)
        val steps = Robolectric.buildActivity(OnboardingActivity::class.java, onboarding).setup().get()
        repeat(6) { steps.findViewById<View>(R.id.onboarding_next).performClick() }
        assertTrue(steps.isFinishing)
        shadowOf(screen).receiveResult(onboarding, Activity.RESULT_OK, null)

        // That result brings up the register button, and registering returns the screen to its
        // details.
        until("the register screen") { screen.shown(R.id.btnRegister) != null }
        screen.findViewById<View>(R.id.btnRegister).performClick()
        until("the details again") { screen.shown(R.id.btnFooter) != null && !screen.findViewById<View>(R.id.layoutFirstAction).isClickable }
        assertTrue(screen.findViewById<View>(R.id.layoutSecondAction).isClickable)

        options(true, screen)
        until("the choice") { Money.selfEmployed(server, "driver1") }
        until("its message") { ShadowToast.getTextOfLatestToast() == "You work as self-employed" }
    }

    @Test
    fun workingAsSelfEmployedNeedsTheRegistration() {
        val screen = Robolectric.buildActivity(SelfEmploymentActivity::class.java).setup().get()
        until("the details") { screen.shown(R.id.btnFooter) != null }
        // Choosing self-employment without registration is refused with a toast, and the server
        // still records driver1 as not self-employed.
        options(true, screen)
        until("the refusal") { ShadowToast.getTextOfLatestToast() == "Register as self-employed first" }
        assertFalse(Money.selfEmployed(server, "driver1"))
    }
}
