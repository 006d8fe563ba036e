/*
 * Keeps each tariff type's switch state in a map keyed by typeId, apart from the items, so a
 * driver's changes outlive a reload of the list unless resetChecks clears them. A bind reads the
 * map, with on as the default, and a toggle writes the map before it tells the listener.
 */
package com.priravik.driver.presentation.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.priravik.R
import com.priravik.driver.responses.CancelOptionInfo

/** The tariff types, each with a switch: on unless its status is "0"; a change goes to [listener]. */
class TariffsAdapter(private val listener: OnTariffClickListener) : RecyclerView.Adapter<TariffsAdapter.Holder>() {
    fun interface OnTariffClickListener {
        fun onTariffClick(item: CancelOptionInfo, checked: Boolean)
    }

    class Holder(val check: CheckBox) : RecyclerView.ViewHolder(check)

    private var items: List<CancelOptionInfo> = emptyList()
    /**
     * Keyed by typeId, so items that share a typeId, a null one included, share one switch state.
     */
    private val checked = HashMap<String?, Boolean>()

    /** Shows [newItems]; with [resetChecks] the switches start from the items' status. */
    fun setItems(newItems: Array<CancelOptionInfo>, resetChecks: Boolean) {
        items = newItems.toList()
        if (resetChecks) checked.clear()
        /**
         * putIfAbsent keeps a stored choice over the server's status: if the map holds false and
         * the item's status is "1", the switch stays off.
         */
        newItems.forEach { checked.putIfAbsent(it.typeId, it.status != "0") }
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_tariff, parent, false) as CheckBox)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Clearing the old listener first keeps setting isChecked on a recycled holder from
        // writing the state of the new item or calling the listener.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.text = item.titleText
        holder.check.isChecked = checked[item.typeId] ?: true
        holder.check.setOnCheckedChangeListener { _, on ->
            checked[item.typeId] = on
            listener.onTariffClick(item, on)
        }
    }
}
