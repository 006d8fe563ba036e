package com.priravik.driver.views.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.priravik.driver.responses.CancelOptionInfo

/** The driver's surveys, one row each with its title; a tap goes to [listener]. */
class SurveyListAdapter<T : CancelOptionInfo>(context: Context, items: MutableList<T>, private val listener: OnSurveyClickListener) :
    ArrayAdapter<T>(context, android.R.layout.simple_list_item_1, items) {

    fun interface OnSurveyClickListener {
        fun onSurveyClick(cancelOptionInfo: CancelOptionInfo)
    }

    /** Puts [items] in place of the rows; with [notify] the list redraws. */
    fun setItems(items: Array<T>?, notify: Boolean) {
        setNotifyOnChange(false)
        clear()
        items?.let { addAll(*it) }
        if (notify) notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)!!
        return (super.getView(position, convertView, parent) as TextView).apply {
            text = item.titleText
            setOnClickListener { listener.onSurveyClick(item) }
        }
    }
}
