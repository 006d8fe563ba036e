package com.priravik.driver.widget.item

import android.view.View
import android.widget.TextView
import com.priravik.driver.R
import com.priravik.driver.domain.model.PaymentBinding
import com.priravik.driver.widget.adapter.ItemBinder
import com.priravik.driver.widget.adapter.ItemDefinition

/** A payment binding's row: its title, and the delete button when the binding can be deleted. */
class PaymentItemViewHolder(private val view: View) : ItemBinder<PaymentBinding> {
    override fun bind(item: PaymentBinding) {
        view.findViewById<TextView>(R.id.title).text = item.title
        view.findViewById<View>(R.id.delete).visibility = if (item.canDelete) View.VISIBLE else View.GONE
    }

    companion object {
        @JvmField
        val FACTORY = ItemDefinition<PaymentBinding, PaymentItemViewHolder>(R.layout.item_payment_binding, ::PaymentItemViewHolder)
    }
}
