package com.priravik.driver.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.responses.WaypointResponse
import com.priravik.driver.ui.map.AddressPickerCallback

/**
 * The found addresses of the address picker ([context], an [AddressPickerCallback]). A tap on a
 * city (point type 3) chooses the city to search in; on an address without coordinates it asks for
 * the full point; on any other address it takes it.
 */
class AddressAdapter(private val context: Context) : RecyclerView.Adapter<AddressAdapter.Row>() {
    private val items = ArrayList<WaypointResponse>()

    class Row(view: View) : RecyclerView.ViewHolder(view)

    fun setItems(addresses: Array<WaypointResponse>) {
        items.clear()
        items.addAll(addresses)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(parent.context).inflate(R.layout.item_search_address, parent, false))

    override fun onBindViewHolder(holder: Row, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.address_main).text = item.mainAddress
        holder.itemView.findViewById<TextView>(R.id.address_sub).text = item.displayAddress
        holder.itemView.setOnClickListener {
            val callback = context as? AddressPickerCallback ?: return@setOnClickListener
            when {
                item.pointType == 3 -> callback.onPointSelected(item)
                item.latitude == null || item.longitude == null -> callback.onPointRequested(item.hardway, item.pointType.toString())
                else -> callback.onAddressSelected(item)
            }
        }
    }
}
