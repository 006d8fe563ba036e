/*
 * Checks that the web view screen loads the URL from its intent extras, titles its action bar when
 * a title extra is given and hides the bar when none is.
 */
package com.priravik.driver

import android.content.Intent
import android.webkit.WebView
import com.priravik.driver.ui.activities.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    /**
     * Creates, starts and resumes the activity for the given intent, then returns it.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

    @Test
    fun opensTheGivenPageUnderItsTitleOrWithoutOne() {
        val app = RuntimeEnvironment.getApplication()
        val titled = open(Intent(app, WebViewActivity::class.java).putExtra("web_url", "http://127.0.0.1/a").putExtra("web_tittle", "Rating"))
        // The web view is taken as the first child of the content frame, so this lookup depends on
        // that layout.
        assertEquals("http://127.0.0.1/a", shadowOf(titled.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl)
        assertEquals("Rating", titled.supportActionBar!!.title)

        // The second screen is built from the intent that open() started, so it gets the extras a
        // real launch would carry.
        WebViewActivity.open(titled, "http://127.0.0.1/b", false)
        val plain = open(shadowOf(titled).nextStartedActivity)
        assertEquals("http://127.0.0.1/b", shadowOf(plain.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl)
        assertFalse(plain.supportActionBar!!.isShowing)
    }
}
