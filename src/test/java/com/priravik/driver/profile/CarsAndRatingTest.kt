/*
 * Tests profile screens against the stub server, using app, server and waitFor from
 * ProfileTestBase. ChangeAutoActivity lists two cars and does not close on save until a car is
 * chosen; after a choice it finishes with RESULT_OK and a toast. AutoReviewsActivity, opened with
 * a review code, lists two reviews, and tapping one starts AutoReviewActivity.
 * ProfileDetailsRatingActivity shows the rating as text and as progress, one negative factor, and
 * a learn-more link to a page served by the stub server.
 */
package com.priravik.driver.profile

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.ui.activities.AutoReviewActivity
import com.priravik.driver.ui.activities.AutoReviewsActivity
import com.priravik.driver.ui.activities.ChangeAutoActivity
import com.priravik.driver.ui.activities.ProfileDetailsRatingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CarsAndRatingTest : ProfileTestBase() {
    /**
     * Lays the list out in a 1000×2000 box so its children exist, then takes each row itself when
     * it is a TextView, or else its android.R.id.text1 child.
     */
    private fun rows(list: RecyclerView): List<TextView> {
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) as? TextView ?: list.getChildAt(it).findViewById(android.R.id.text1) }
    }

    @Test
    fun changeAutoSavesTheChosenCar() {
        val screen = Robolectric.buildActivity(ChangeAutoActivity::class.java).setup().get()
        val save = screen.findViewById<Button>(R.id.save)
        // The list is read only after the save button has become enabled.
        waitFor { save.isEnabled }
        val cars = rows(screen.findViewById(R.id.list_auto))
        assertEquals(listOf("Kia Rio A123BC", "Skoda Octavia K456MH"), cars.map { it.text.toString() })
        save.performClick() // nothing chosen yet: nothing is sent
        // The sleep and one waitFor pass give work from the ignored tap time to run before the
        // test checks that the screen is still open.
        Thread.sleep(100); waitFor { true }
        assertTrue(!screen.isFinishing)
        cars[1].performClick()
        save.performClick()
        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("You now drive Skoda Octavia K456MH", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reviewsOfACodeOpenOneReview() {
        val intent = Intent(app, AutoReviewsActivity::class.java).putExtra("photo_review_code", "R1")
        val screen = Robolectric.buildActivity(AutoReviewsActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.listCards)
        waitFor { list.adapter!!.itemCount == 2 }
        // The row's parent is clicked when it is a View, otherwise the row itself.
        rows(list)[1].let { (it.parent as? android.view.View ?: it).performClick() }
        assertEquals(AutoReviewActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)

    }

    @Test
    fun ratingShowsValueFactorsAndLink() {
        val screen = Robolectric.buildActivity(ProfileDetailsRatingActivity::class.java).setup().get()
        waitFor { screen.findViewById<android.view.View>(R.id.ratingContainer).visibility == android.view.View.VISIBLE }
        // The value 0.87 appears on the bar as progress 87.
        assertEquals("0.87", screen.findViewById<TextView>(R.id.ratingTextView).text.toString())
        assertEquals(87, screen.findViewById<ProgressBar>(R.id.ratingBar).progress)
        assertEquals("01.12.2026", screen.findViewById<TextView>(R.id.dateUpdateValue).text.toString())
        assertEquals(1, screen.findViewById<LinearLayout>(R.id.negativeParamsContainer).childCount)
        screen.findViewById<TextView>(R.id.learnMoreTextView).performClick()
        // Learn more starts an activity whose web_url extra holds the page address; the test then
        // fetches that address from the stub server and compares the raw body.
        val page = shadowOf(screen).nextStartedActivity.getStringExtra("web_url")!!
        assertEquals(server.url() + "api/v1/profile/pages/rating", page)
        assertEquals("\"The page rating of the dispatch server\"", java.net.URL(page).readText())
    }
}
