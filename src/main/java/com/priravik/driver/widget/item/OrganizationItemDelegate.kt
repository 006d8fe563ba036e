/*
 * Fills the item_money_row layout with an organization's name and its preformatted balance.
 * Default pairs that layout with this binder as an ItemDefinition for list adapters.
 */
package com.priravik.driver.widget.item

import android.view.View
import android.widget.TextView
import com.priravik.driver.R
import com.priravik.driver.domain.model.Organization
import com.priravik.driver.widget.adapter.ItemBinder
import com.priravik.driver.widget.adapter.ItemDefinition

/** An organization's row in the driver's list: its name and the driver's balance in it. */
class OrganizationItemDelegate(private val view: View) : ItemBinder<Organization> {
    override fun bind(item: Organization) {
        view.findViewById<TextView>(R.id.title).text = item.name
        view.findViewById<TextView>(R.id.value).text = item.balanceFormatted
    }

    companion object {
        /**
         * JvmField exposes Default as a plain static field to Java callers.
         */
        @JvmField
        val Default = ItemDefinition<Organization, OrganizationItemDelegate>(R.layout.item_money_row, ::OrganizationItemDelegate)
    }
}
