package com.priravik.shared.feature.order_notifications.directions.create.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kankan.wheel.widget.OnWheelChangedListener
import kankan.wheel.widget.WheelView
import kankan.wheel.widget.adapters.WheelViewAdapter

/** The numbers 0 until [count] on a wheel, two digits each; [value] follows the wheel as it turns. */
internal class NumericWheelAdapter(private val context: Context, private val count: Int) : WheelViewAdapter, OnWheelChangedListener {
    var value = 0

    /** The wheel index of [value]. */
    val currentIndex get() = value

    override fun getItemsCount() = count

    override fun getItem(index: Int, convertView: View?, parent: ViewGroup?): View =
        ((convertView as? TextView) ?: TextView(context).apply { gravity = Gravity.CENTER; textSize = 24f }).apply { text = "%02d".format(index) }

    override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {
        value = newValue
    }
}
