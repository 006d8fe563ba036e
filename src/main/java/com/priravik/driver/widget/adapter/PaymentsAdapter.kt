package com.priravik.driver.widget.adapter

import android.view.View
import com.priravik.driver.R
import com.priravik.driver.domain.model.PaymentBinding

/**
 * The driver's payment bindings, one of which the driver selects; a row's delete button (id
 * delete) carries its item as its tag and goes to the delete listener.
 */
class PaymentsAdapter<T, H> : ItemListAdapter<T, H>() {
    private var deleteListener: ((View) -> Unit)? = null

    fun setDeleteListener(listener: (View) -> Unit) {
        deleteListener = listener
    }

    fun getSelectedBinding(): PaymentBinding? = getSelectedItem() as? PaymentBinding

    override fun onBindViewHolder(row: Row<H>, position: Int) {
        super.onBindViewHolder(row, position)
        row.itemView.findViewById<View>(R.id.delete)?.apply {
            tag = items!![position]
            setOnClickListener { deleteListener?.invoke(it) }
        }
    }
}
