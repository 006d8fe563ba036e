/*
 * Checks FormatEditText for each format type. field() sets the type before the text, so the typed
 * text is formatted as it is entered. The tests compare the shown text with rawText. They also
 * check the phone type's completion listener and the validity of a partly filled mask.
 */
package com.priravik.driver.widget

import android.app.Activity
import com.priravik.driver.app.AppState
import com.priravik.driver.widget.edittext.FormatEditText
import com.priravik.shared.feature.formated_edit_text.ui.FormatType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The formatting input: what is typed is shown formatted, and rawText gives the value back. */
@RunWith(RobolectricTestRunner::class)
class FormatEditTextTest {
    /**
     * Built per test instance, so every test gets a fresh activity as the views' context.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun field(type: FormatType, typed: String) = FormatEditText(activity).apply {
        setFormatType(type)
        setText(typed)
    }

    @Test
    fun formatsEachType() {
        // The currency is global state and is appended to money values.
        AppState.currency = "RUB"
        assertEquals("abc 1", field(FormatType.Plain, "abc 1").text.toString())
        field(FormatType.Money, "12345.678").let {
            // The extra third decimal is cut, not rounded: "12345.678" shows as "12 345.67 RUB"
            // and rawText holds "12345.67".
            assertEquals("12 345.67 RUB", it.text.toString())
            assertEquals("12345.67", it.rawText)
        }
        // With Decimal(2, true), the digits "12345" take the last two as the fraction: "123.45".
        assertEquals("123.45", field(FormatType.Decimal(2, true), "12345").text.toString())
        // Whole drops the fraction and groups thousands: "1500.5" shows as "1 500".
        assertEquals("1 500", field(FormatType.Whole, "1500.5").text.toString())
        var completed = false
        field(FormatType.Phone, "").let {
            // The listener is set before the full number is typed, so it fires once the number is
            // complete.
            it.typingCompletedListener = { completed = true }
            it.setText("79001234567")
            assertEquals("+7 (900) 123-45-67", it.text.toString())
            assertEquals("79001234567", it.rawText)
        }
        assertTrue(completed)
    }

    @Test
    fun anUnfinishedMaskIsNotValid() {
        // Seven of sixteen mask digits are shown as typed but not valid.
        val card = field(FormatType.Mask, "1234 56")
        assertEquals("1234 56", card.text.toString())
        assertFalse(card.isFormatValid())
        // Setting rawText reformats the shown text, and a full sixteen digits make the mask valid.
        card.rawText = "1234567812345678"
        assertEquals("1234 5678 1234 5678", card.text.toString())
        assertTrue(card.isFormatValid())
    }
}
