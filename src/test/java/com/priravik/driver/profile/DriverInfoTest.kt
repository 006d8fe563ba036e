/*
 * Drives the driver info screen under Robolectric and checks its rows for phone, e-mail, rating
 * and sign out. The helpers measure and lay out the row list so that its row views exist, find a
 * row by its title, read a row's subtitle or the snackbar text, and answer the latest AlertDialog
 * by filling one field and pressing OK. Every helper reads `screen`, so the test must set it
 * before calling any of them. The steps run in order because each change is checked through what
 * the screen shows afterwards.
 */
package com.priravik.driver.profile

import account.accountComponent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.ui.activities.ProfileDetailsRatingActivity
import com.quararo.profile.DriverInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DriverInfoTest : ProfileTestBase() {
    private lateinit var screen: DriverInfoActivity

    private fun rows(): List<View> {
        val list = screen.findViewById<RecyclerView>(R.id.rvItems)
        // A RecyclerView adds row views only when it is laid out, so it is measured and laid out
        // here at an exact 1000 by 5000 pixels first; this gives its children the rows that fit in
        // that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * A row's title can be in tvItemTitle or in tvTitle, so both are tried. first throws if no row
     * has this title.
     */
    private fun row(title: String) = rows().first { (it.findViewById<TextView?>(R.id.tvItemTitle) ?: it.findViewById<TextView?>(R.id.tvTitle))?.text?.toString() == title }

    private fun subtitle(title: String) = row(title).findViewById<TextView>(R.id.tvItemSubtitle).text.toString()

    private fun snack(): String? = screen.window.decorView.findViewById<TextView?>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    private fun dialog(): AlertDialog {
        // The dialog can appear after asynchronous work, so this waits until the latest dialog is
        // a showing AlertDialog before casting it.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun answer(field: Int, text: String) {
        val dialog = dialog()
        dialog.findViewById<EditText>(field)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waiting for the dismissal matters when answer runs twice in a row, as for the phone
        // number and then its code, because otherwise the second call could find this same dialog.
        waitFor { !dialog.isShowing }
    }

    @Test
    fun rowsPhoneEmailRatingAndSignOut() {
        screen = Robolectric.buildActivity(DriverInfoActivity::class.java).setup().get()
        // More than five rows means the list has loaded from the server.
        waitFor { rows().size > 5 }
        assertEquals("+79001234567", subtitle("Phone"))

        row("E-mail").performClick()
        // An address without "@" is refused with e_mail_is_wrong, so the row is opened again for a
        // valid one.
        answer(R.id.et_email, "ivan.example.com")
        assertEquals(screen.getString(R.string.e_mail_is_wrong), snack())
        row("E-mail").performClick()
        answer(R.id.et_email, "ivan@example.com")
        waitFor { subtitle("E-mail") == "ivan@example.com" }

        row("Phone").performClick()
        answer(R.id.et_value, "9007654321")
        // A phone change asks for the number first and then for a code. Here "0000" gets "Wrong
        // code", while "4321" is accepted and shows as +79007654321.
        answer(R.id.et_phone_code, "0000")
        waitFor { snack() == "Wrong code" }
        row("Phone").performClick()
        answer(R.id.et_value, "9007654321")
        answer(R.id.et_phone_code, "4321")
        waitFor { subtitle("Phone") == "+79007654321" }

        row("Rating").performClick()
        assertEquals(ProfileDetailsRatingActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)

        row("Sign out").performClick()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { screen.isFinishing }
        // Confirming sign out finishes the screen with result code 101 and clears the stored
        // token.
        assertEquals(101, shadowOf(screen).resultCode)
        assertNull(accountComponent(app).userRepository.token)
    }
}
