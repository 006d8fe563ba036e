/*
 * Checks both survey screens against the stub server. Each must list two surveys, and tapping the
 * first opens the survey page in WebViewActivity. Without a session, the server's refusal is shown
 * as a dialog message.
 */
package com.priravik.driver.support

import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.priravik.driver.R
import com.priravik.driver.ui.activities.AdmSurveysActivity
import com.priravik.driver.ui.activities.WebViewActivity
import com.quararo.surveys.SurveyListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The driver's surveys, in both screens: listed from the server, a tap opens the survey's page. */
@RunWith(RobolectricTestRunner::class)
class SurveysTest : ServerTest() {
    private fun openFirst(list: ListView) {
        waitFor { list.adapter?.count == 2 }
        // getView with a null convertView builds a fresh row. If that row has its own click
        // listener it is clicked directly; otherwise the list's item-click path is used. This
        // covers both screens.
        list.adapter.getView(0, null, list).let { if (it.hasOnClickListeners()) it.performClick() else list.performItemClick(it, 0, 0) }
        // The start is read at once, with no wait, so the click must launch the page
        // synchronously.
        val web = nextStarted()!!
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals("https://example.org/surveys/week", web.getStringExtra(WebViewActivity.EXTRA_URL))
    }

    @Test
    fun surveysAreListedAndOpen() {
        signIn()
        val adm = Robolectric.buildActivity(AdmSurveysActivity::class.java).setup().get()
        openFirst(adm.findViewById(R.id.base_list))
        val list = Robolectric.buildActivity(SurveyListActivity::class.java).setup().get()
        openFirst(list.findViewById(R.id.surveys))
    }

    @Test
    fun withoutSessionTheServerRefuses() {
        Robolectric.buildActivity(AdmSurveysActivity::class.java).setup()
        // Waits until a dialog is actually showing before reading its message.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("The session has ended", ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(android.R.id.message).text)
    }
}
