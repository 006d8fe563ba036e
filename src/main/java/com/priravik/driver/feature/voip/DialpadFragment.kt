/*
 * Builds a keypad in code: a three-column grid of twelve keys (1 to 9, then *, 0 and #) above a
 * button that hides the pad. Each tap goes straight to the hosting activity, which must implement
 * Listener.
 */
package com.priravik.driver.feature.voip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.priravik.R

/** The call screen's DTMF keypad: each key gives its digit to the screen; the last button hides the pad. */
class DialpadFragment : Fragment() {
    interface Listener {
        fun onDialDigit(digit: String)
        fun onHideDialpad()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The cast throws ClassCastException when the activity does not implement Listener, so
        // such a host fails when the view is created, not on the first tap.
        val listener = requireActivity() as Listener
        val keys = GridLayout(inflater.context).apply { columnCount = 3 }
        // Twelve characters in three columns give four rows laid out like a phone keypad.
        for (key in "123456789*0#") {
            keys.addView(Button(inflater.context).apply {
                text = key.toString()
                setOnClickListener { listener.onDialDigit(key.toString()) }
            })
        }
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.color.voip_dialpad)
            addView(keys)
            addView(Button(inflater.context).apply {
                setText(R.string.voip_hide_dialpad)
                setOnClickListener { listener.onHideDialpad() }
            })
        }
    }
}
