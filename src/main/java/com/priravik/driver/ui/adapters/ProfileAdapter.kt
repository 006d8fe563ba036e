/*
 * Backs a list view with profile info rows in the framework's two-line item layout, using the
 * activity as the inflater context. The caller fills the public items list; count and bind read it
 * afresh each time, so changes show once the list redraws.
 */
package com.priravik.driver.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.priravik.driver.model.BindingItem
import com.priravik.driver.ui.activities.BaseActivity
import com.priravik.driver.ui.activities.ProfileActivity

/** The profile's info rows: each item's title over its value; a tap loads the profile again ([refresh]). */
class ProfileAdapter<A : BaseActivity>(private val activity: A, private val refresh: ProfileActivity.RefreshCallback) : BaseAdapter() {
    @JvmField
    val items = ArrayList<BindingItem>()

    override fun getCount() = items.size

    override fun getItem(position: Int): BindingItem = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as it is, and both text views are overwritten below, so no
        // earlier item's text remains.
        val view = convertView ?: LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false)
        val item = items[position]
        view.findViewById<TextView>(android.R.id.text1).text = item.title
        view.findViewById<TextView>(android.R.id.text2).text = item.formatValue()
        // Every row gets the same action, so a tap on any item calls the same refresh callback.
        view.setOnClickListener { refresh.onRefresh() }
        return view
    }
}
