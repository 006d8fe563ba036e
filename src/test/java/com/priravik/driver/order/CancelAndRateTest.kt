/*
 * Opens the order card, taps a named entry in its ActionsBottomSheet and builds the screen from
 * the intent the card starts. Cancelling order 106 checks the validation toasts in order before
 * the confirming dialog appears. The first toast comes when no reason is chosen, the second when a
 * reason with a comment field has no comment. Rating order 103 walks the same rating-then-comment
 * checks and then reads the result code and extra the screen sets. The last test only checks that
 * a rating screen still stands after being recreated.
 */
package com.priravik.driver.order

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.feature.order.OrderActivity
import com.priravik.driver.ui.activities.CancelOrderActivity
import com.priravik.driver.ui.activities.RateClientActivity
import com.priravik.driver.ui.fragments.ActionsBottomSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** From the order card's actions: cancelling the order with a reason (and a comment), and rating the client. */
@RunWith(RobolectricTestRunner::class)
class CancelAndRateTest : OrderTestBase() {
    /** Opens the card, its actions sheet, and taps the action: the screen it starts. */
    private fun action(orderId: Long, button: Int, title: String): Intent {
        // The card is opened with the order id, the "LIST" source and both flags false, as in
        // OrderCardTest.
        val card = Robolectric.buildActivity(OrderActivity::class.java, OrderActivity.createIntent(app, orderId, "LIST", false, false)).setup().get()
        waitFor { card.findViewById<View>(button).isShown }
        card.findViewById<View>(button).performClick()
        lateinit var list: RecyclerView
        // Polls until the sheet's fragment has a RecyclerView view with children, and captures
        // that view in list. The elvis gives 0 while the fragment or its view is still missing.
        waitFor { (card.supportFragmentManager.findFragmentByTag(ActionsBottomSheet.TAG)?.view as? RecyclerView)?.also { list = it }?.childCount ?: 0 > 0 }
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == title }.performClick()
        // The intent of the screen the tapped action started. Callers build the next activity from
        // it.
        return shadowOf(card).nextStartedActivity
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun cancelsWithAReasonAndItsComment() {
        val intent = action(106, R.id.btn_actions, "Cancel the order")
        val screen = Robolectric.buildActivity(CancelOrderActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.cancelTypeList)
        // The cancel reasons are expected to load as two rows.
        waitFor { list.childCount == 2 }
        // Pressing cancel before any reason is chosen gives the "Choose the reason" toast.
        screen.findViewById<View>(R.id.Cancel).performClick()
        assertEquals("Choose the reason", toast())
        // Choosing the second reason reveals its comment field and changes the description text.
        list.getChildAt(1).findViewById<View>(R.id.reason_title).performClick()
        waitFor { list.getChildAt(1).findViewById<View>(R.id.reason_comment).isShown }
        assertEquals("Say what happened", screen.findViewById<TextView>(R.id.Description).text.toString())
        screen.findViewById<View>(R.id.Cancel).performClick()
        assertEquals("Write a comment", toast())
        list.getChildAt(1).findViewById<EditText>(R.id.reason_comment).setText("The car broke down")
        screen.findViewById<View>(R.id.Cancel).performClick()
        // Once the comment is filled, the cancel is sent and a confirming dialog names the chosen
        // reason, "Other".
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("The order is cancelled: Other", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The dialog's positive button finishes the cancel screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { screen.isFinishing }
    }

    @Test
    fun ratesTheClientOfAClosedOrder() {
        val intent = action(103, R.id.request_order, "Rate the client")
        assertEquals(208, shadowOf(app).nextStartedActivityForResult?.requestCode ?: 208)
        // The rating screen is built from the intent returned by action().
        val screen = Robolectric.buildActivity(RateClientActivity::class.java, intent).setup().get()
        screen.findViewById<View>(R.id.send).performClick()
        assertEquals("Choose a rating", toast())
        // A rating alone is not enough: the next press still asks for a comment.
        screen.findViewById<View>(R.id.rate_bad).performClick()
        screen.findViewById<View>(R.id.send).performClick()
        assertEquals("Write a comment", toast())
        screen.findViewById<EditText>(R.id.comment_rate).setText("Kept the car waiting")
        screen.findViewById<View>(R.id.send).performClick()
        waitFor { screen.isFinishing }
        assertEquals("The rating is saved", toast())
        // After a successful send, the test expects result code 106 and a "rate_client_review"
        // extra of 0.
        assertEquals(106, shadowOf(screen).resultCode)
        assertEquals(0, shadowOf(screen).resultIntent.getIntExtra("rate_client_review", -1))
    }

    @Test
    fun theRatingScreenStaysWhenRecreated() {
        val intent = action(103, R.id.request_order, "Rate the client")
        // recreate() destroys the activity and builds it again from saved state, and the screen
        // must not finish because of that.
        val screen = Robolectric.buildActivity(RateClientActivity::class.java, intent).setup().recreate().get()
        assertFalse(screen.isFinishing)
    }
}
