/*
 * Hold the trip form's views as typed fields, found once when each binding is built. The form
 * binding wraps an inflated root and builds a row binding over each included row. The picker
 * bindings inflate their own layouts with no parent, so the caller must put their roots on screen.
 */
package com.priravik.shared.feature.shared_intercity.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.priravik.shared.feature.formated_edit_text.ui.FormatEditText
import com.priravik.shared.feature.shared_intercity.R
import kankan.wheel.widget.WheelView

/** One row of the trip form (layout_shared_intercity_row): title, value, error. */
class LayoutSharedIntercityRowBinding(val root: View) {
    /**
     * These ids are looked up inside the row's own root, so the five rows can reuse them without
     * clashing.
     */
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val tvValue: TextView = root.findViewById(R.id.tvValue)
    val tvError: TextView = root.findViewById(R.id.tvError)
}

/**
 * Building this binding throws if any id below is missing from the root, because findViewById's
 * null cannot go into a non-null field.
 */
class FragmentSharedIntercityFormBinding(val root: View) {
    val vFormContent: View = root.findViewById(R.id.vFormContent)
    val rlErrorContainer: View = root.findViewById(R.id.rlErrorContainer)
    val vContentScrim: View = root.findViewById(R.id.vContentScrim)
    val tvFrom: TextView = root.findViewById(R.id.tvFrom)
    val tvTo: TextView = root.findViewById(R.id.tvTo)
    val btnSwap: ImageButton = root.findViewById(R.id.btnSwap)
    val tvAddressError: TextView = root.findViewById(R.id.tvAddressError)
    /**
     * Each row binding wraps the view with that id, and that view must contain tvTitle, tvValue
     * and tvError.
     */
    val layoutCar = LayoutSharedIntercityRowBinding(root.findViewById(R.id.layoutCar))
    val layoutSeats = LayoutSharedIntercityRowBinding(root.findViewById(R.id.layoutSeats))
    val layoutDate = LayoutSharedIntercityRowBinding(root.findViewById(R.id.layoutDate))
    val layoutTime = LayoutSharedIntercityRowBinding(root.findViewById(R.id.layoutTime))
    val layoutPrice = LayoutSharedIntercityRowBinding(root.findViewById(R.id.layoutPrice))
    val tilComment: TextInputLayout = root.findViewById(R.id.tilComment)
    val etComment: FormatEditText = root.findViewById(R.id.etComment)
    val btnUpdate: MaterialButton = root.findViewById(R.id.btnUpdate)

    companion object {
        fun bind(view: View) = FragmentSharedIntercityFormBinding(view)
    }
}

class LayoutCarPickerBinding(val root: View) {
    val rgCars: RadioGroup = root.findViewById(R.id.rgCars)

    companion object {
        // No parent is given, so the inflated layout's root-level layout_ attributes are not
        // applied.
        fun inflate(inflater: LayoutInflater) = LayoutCarPickerBinding(inflater.inflate(R.layout.layout_car_picker, null, false))
    }
}

class LayoutSeatsCountPickerBinding(val root: View) {
    val btnMinus: View = root.findViewById(R.id.btnMinus)
    val btnPlus: View = root.findViewById(R.id.btnPlus)
    val tvCount: TextView = root.findViewById(R.id.tvCount)

    companion object {
        fun inflate(inflater: LayoutInflater) = LayoutSeatsCountPickerBinding(inflater.inflate(R.layout.layout_seats_count_picker, null, false))
    }
}

/**
 * The form store turns wheel indexes into dates. Day index 0 is day 1, the month index is
 * Calendar's month, and the year index counts from the date picker's first year.
 */
class LayoutDatePickerBinding(val root: View) {
    val wvDay: WheelView = root.findViewById(R.id.wvDay)
    val wvMonth: WheelView = root.findViewById(R.id.wvMonth)
    val wvYear: WheelView = root.findViewById(R.id.wvYear)

    companion object {
        fun inflate(inflater: LayoutInflater) = LayoutDatePickerBinding(inflater.inflate(R.layout.layout_date_picker, null, false))
    }
}

/**
 * The hour index is the hour of day. The form store sets the minute to index × 5, so index 7 is
 * minute 35.
 */
class LayoutTimePickerBinding(val root: View) {
    val tvPlace: TextView = root.findViewById(R.id.tvPlace)
    val wvHour: WheelView = root.findViewById(R.id.wvHour)
    val wvMinute: WheelView = root.findViewById(R.id.wvMinute)

    companion object {
        fun inflate(inflater: LayoutInflater) = LayoutTimePickerBinding(inflater.inflate(R.layout.layout_time_picker, null, false))
    }
}

class LayoutSeatPricePickerBinding(val root: View) {
    val etPrice: FormatEditText = root.findViewById(R.id.etPrice)

    companion object {
        fun inflate(inflater: LayoutInflater) = LayoutSeatPricePickerBinding(inflater.inflate(R.layout.layout_seat_price_picker, null, false))
    }
}
