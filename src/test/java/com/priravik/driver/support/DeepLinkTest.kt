/*
 * Checks that the app's own links open the right screen and that the "addhost" link stores server
 * hosts. open() resolves a link through the manifest, starts the resolved activity and returns
 * whatever it launched next. The login state in AppState decides between the login screen and the
 * main screen. The hostsApplied flag decides whether hosts are saved at once or only after a
 * confirmation dialog.
 */
package com.priravik.driver.support

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import app.appComponent
import com.priravik.driver.activities.LoginActivity
import com.priravik.driver.app.AppState
import com.priravik.driver.feature.uri.HostHandler
import com.priravik.driver.feature.uri.UriActivity
import com.priravik.driver.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Deep links: the app's own links open it, the "addhost" link saves the server hosts. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest : ServerTest() {
    /**
     * Resolves the view intent to a declared activity and builds that class with the same intent.
     * It returns the next intent the app started, or null if none.
     */
    private fun open(link: String): Intent? {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        val screen = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        // The intent is given the resolved class explicitly, so the built activity receives
        // exactly this intent with the link's data.
        Robolectric.buildActivity(Class.forName(screen).asSubclass(android.app.Activity::class.java), intent.setClassName(app, screen)).setup()
        return nextStarted()
    }

    @Test
    fun appLinkOpensLoginOrMainAndAStrangeLinkOpensTheAppPlainly() {
        // Logged out, the app link leads to login, and the original link travels along as the
        // login intent's data.
        AppState.loggedIn = false
        val login = open("exampleapp://driver/orders")!!
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        assertEquals("exampleapp://driver/orders", login.dataString)
        AppState.loggedIn = true
        assertEquals(MainActivity::class.java.name, open("exampleapp://driver")!!.component?.className)

        AppState.loggedIn = false
        // A foreign scheme is not resolved through the manifest, so UriActivity is started
        // directly. The test expects a plain login launch that carries no data.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("other://driver")).setClass(app, UriActivity::class.java)
        Robolectric.buildActivity(UriActivity::class.java, intent).setup()
        val plain = nextStarted()!!
        assertEquals(LoginActivity::class.java.name, plain.component?.className)
        assertNull(plain.data)
    }

    @Test
    fun addhostLinkSavesHostsQuietlyOrAfterTheDialog() {
        val prefs = appComponent(app).prefs
        // Setting up the main screen may itself start an activity. Popping it here ensures the
        // following nextStarted() returns the link intent.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        nextStarted()
        AppState.loggedIn = false
        AppState.hostsApplied = false
        HostHandler.LAUNCHER.launch(main, listOf("dispatch-a.example:8080", "dispatch-b.example"))
        val link = nextStarted()!!
        Robolectric.buildActivity(HostHandler::class.java, link.setClass(app, HostHandler::class.java)).setup()
        waitFor { prefs.getString("server_url", null) == "http://dispatch-a.example:8080/" }
        assertEquals("dispatch-a.example:8080,dispatch-b.example", prefs.getString("server_hosts", null))
        // Saving hosts while logged out ends with a login screen being started.
        waitFor { nextStarted()?.component?.className == LoginActivity::class.java.name }

        // On the second link, server_url must still hold the first host right after opening. The
        // new host is written only once the dialog's positive button is pressed.
        AppState.hostsApplied = false
        open("exampleapp://app?action=addhost&hosts=dispatch-c.example")
        assertEquals("http://dispatch-a.example:8080/", prefs.getString("server_url", null))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { prefs.getString("server_url", null) == "http://dispatch-c.example/" }
    }
}
