/*
 * Keeps the array of autos and the index of the checked row. setAutos replaces the array and may
 * reset the index. A tap moves the index, redraws the old and new rows, and passes the tapped auto
 * to the listener.
 */
package com.priravik.driver.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.model.AutoItem

/** The driver's autos as single-choice rows; tapping one checks it and tells the listener. */
class AutoAdapter(private val listener: AutoSelectListener) : RecyclerView.Adapter<AutoAdapter.Row>() {
    fun interface AutoSelectListener {
        fun onAutoSelected(autoItem: AutoItem)
    }

    class Row(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_single_choice, parent, false))

    private var autos: Array<AutoItem> = emptyArray()
    private var selected = -1

    /** Shows [autos]; with [clearSelection] no row stays checked. */
    fun setAutos(autos: Array<AutoItem>, clearSelection: Boolean) {
        this.autos = autos
        // A kept index past the end of a shorter new array becomes -1 (none checked); for example,
        // index 3 with two new autos becomes -1.
        if (clearSelection || selected >= autos.size) selected = -1
        notifyDataSetChanged()
    }

    override fun getItemCount() = autos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Row(parent)

    override fun onBindViewHolder(row: Row, position: Int) {
        (row.itemView as CheckedTextView).apply {
            text = autos[position].name
            isChecked = position == selected
        }
        row.itemView.setOnClickListener {
            // The position is read when the row is tapped, not captured at bind, because rows can
            // move. NO_POSITION means the row is not currently bound to the adapter, so the tap is
            // ignored.
            val pos = row.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            val old = selected
            selected = pos
            if (old >= 0) notifyItemChanged(old)
            notifyItemChanged(selected)
            listener.onAutoSelected(autos[selected])
        }
    }
}
