/*
 * Starts LoginActivity from its splash step against a stub server that is started for each test,
 * and checks where it leads: MainActivity, the welcome sign-in step, a load-error or exit dialog,
 * or ErrorActivity. The stored server URL is set in setUp and can be switched to a stopped
 * server's URL to make the host unreachable. Helpers wait through the shared waitFor, read the nav
 * host's current destination and take the next started activity from the shadow application.
 */
package com.priravik.driver

import account.accountComponent
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import app.appComponent
import com.priravik.driver.activities.ErrorActivity
import com.priravik.driver.activities.LoginActivity
import com.priravik.driver.ui.activities.MainActivity
import login.loginComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.DispatchServer

/** The program's start: the login host with the splash, against the stub dispatch server. */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        server = DispatchServer(0).start()
        useServer(server.url())
    }

    @After
    fun tearDown() = server.stop()

    /**
     * commit writes synchronously, so the URL is in place before the activity that reads it is
     * built.
     */
    private fun useServer(url: String) = appComponent(app).prefs.edit().putString("server_url", url).commit()

    /**
     * The qualified name calls the package-level waitFor with its defaults; an unqualified call
     * would resolve to this method itself.
     */
    private fun waitFor(condition: () -> Boolean) = com.priravik.driver.waitFor(condition = condition)

    private fun startLogin(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Current destination of the navigation graph hosted in nav_host, or null before one is set.
     */
    private fun destinationOf(activity: LoginActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController.currentDestination?.id

    /**
     * Each call removes the intent from the shadow's queue, so the next call returns a later
     * intent or null.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    /**
     * Waits until the most recently created dialog is showing, so a dialog that was dismissed
     * earlier does not satisfy the wait.
     */
    private fun latestDialog(): AlertDialog {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun signedInDriverGoesFromSplashToMain() {
        // Signing in before the activity starts gives the splash a session, so it goes straight to
        // MainActivity, with no message for driver1.
        loginComponent(app).loginRepository.signIn("driver1", "secret")
        val login = startLogin()
        waitFor { login.isFinishing }
        val main = nextStarted()
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertNull(main.getStringExtra(MainActivity.EXTRA_MESSAGE))
    }

    @Test
    fun serverMessageGoesToMainWithTheMessage() {
        // The stub has a message for driver2, and the splash passes it on as EXTRA_MESSAGE.
        loginComponent(app).loginRepository.signIn("driver2", "secret")
        val login = startLogin()
        waitFor { login.isFinishing }
        assertEquals("Tomorrow the airport zone is closed from 10:00 to 14:00.", nextStarted().getStringExtra(MainActivity.EXTRA_MESSAGE))
    }

    @Test
    fun driverWithoutSessionSignsInOnTheWelcomeStep() {
        val login = startLogin()
        waitFor { destinationOf(login) == R.id.welcome }
        login.findViewById<EditText>(R.id.etLogin).setText("driver1")
        login.findViewById<EditText>(R.id.etPassword).setText("wrong")
        login.findViewById<View>(R.id.btnSignIn).performClick()
        // The wrong password keeps the screen open with the server's error. The retry with the
        // right password finishes the activity and stores driver1 as lastLogin.
        waitFor { login.findViewById<TextView>(R.id.tvError).text.isNotEmpty() }
        assertEquals("Wrong login or password", login.findViewById<TextView>(R.id.tvError).text.toString())

        login.findViewById<EditText>(R.id.etPassword).setText("secret")
        login.findViewById<View>(R.id.btnSignIn).performClick()
        waitFor { login.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted().component?.className)
        assertEquals("driver1", loginComponent(app).loginSettings.lastLogin)
    }

    @Test
    fun unreachableServerShowsLoadErrorAndRetryLoadsAgain() {
        loginComponent(app).loginRepository.signIn("driver1", "secret")
        // A server that is started and stopped at once leaves a URL nothing listens on, so the
        // splash load fails with the network error dialog. Switching back to the live URL before
        // Retry lets the second load succeed.
        val down = DispatchServer(0).start().also { it.stop() }
        useServer(down.url())
        val login = startLogin()
        val dialog = latestDialog()
        assertEquals(app.getString(R.string.network_error_message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        useServer(server.url())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { login.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun backOnTheSplashAsksToExit() {
        loginComponent(app).loginRepository.signIn("driver1", "secret")
        useServer(DispatchServer(0).start().also { it.stop() }.url())
        val login = startLogin()
        latestDialog()
        // Back on the splash, while the error dialog is showing, opens an exit confirmation, and
        // confirming it finishes the activity.
        login.onBackPressedDispatcher.onBackPressed()
        val exit = latestDialog()
        assertEquals(app.getString(R.string.splash_exit_message), exit.findViewById<TextView>(android.R.id.message)!!.text.toString())
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { login.isFinishing }
    }

    @Test
    fun rejectedSessionAsksToSignInAgain() {
        // A token the server rejects sends the flow to welcome with the expired-session notice
        // shown, and the stored token is cleared.
        accountComponent(app).userRepository.save("driver1", "stale-token")
        val login = startLogin()
        waitFor { destinationOf(login) == R.id.welcome }
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.tvSessionExpired).visibility)
        assertNull(accountComponent(app).userRepository.token)
    }

    @Test
    fun blockedDriverSeesTheErrorScreen() {
        // driver3 is blocked on the stub, so the splash starts ErrorActivity. The captured intent
        // is then built by hand to read its text.
        loginComponent(app).loginRepository.signIn("driver3", "secret")
        val login = startLogin()
        var error: Intent? = null
        waitFor { nextStarted()?.also { error = it } != null }
        assertEquals(ErrorActivity::class.java.name, error!!.component?.className)
        val screen = Robolectric.buildActivity(ErrorActivity::class.java, error).setup().get()
        assertEquals("Your account is blocked until your documents are checked.", screen.findViewById<TextView>(R.id.tvErrorText).text.toString())

        // Back from the error screen the session is loaded again, and the server still turns the driver away.
        shadowOf(login).receiveResult(error, Activity.RESULT_CANCELED, null)
        waitFor { nextStarted()?.component?.className == ErrorActivity::class.java.name }
    }
}
