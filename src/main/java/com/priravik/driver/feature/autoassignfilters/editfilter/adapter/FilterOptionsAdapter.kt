/*
 * Shows a filter's options as rows built from item_filter_option through an item factory that is
 * set once in init. Each bind fills the row's name, value text and switch from its FilterOption,
 * and tags the row view with the option paired with the value a tap should apply. setViewMode and
 * setItemStyle change state that every bind reads, then rebind all rows, so either can be called
 * at any time.
 */
package com.priravik.driver.feature.autoassignfilters.editfilter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.TextViewCompat
import com.priravik.driver.R
import com.priravik.driver.domain.model.FilterOption
import com.priravik.driver.widget.adapter.ItemAdapter
import com.priravik.driver.widget.adapter.ItemFactory
import com.priravik.driver.widget.list.ItemStyle

/**
 * A filter's options: each row shows the option's name and value (a switch for a yes/no option).
 * A tap hands the row to the click listener with the tag (option, value): the switched value for
 * a yes/no option, the option's own value for the others.
 */
class FilterOptionsAdapter : ItemAdapter<FilterOption, FilterOptionsAdapter.Holder>() {
    /**
     * Finds the row's three views once, so each bind only sets their contents.
     */
    class Holder(view: View) {
        val name: TextView = view.findViewById(R.id.tvOptionName)
        val value: TextView = view.findViewById(R.id.tvOptionValue)
        val switch: SwitchCompat = view.findViewById(R.id.swOptionValue)
    }

    /**
     * Every bind reads this; NAMES_VIEW_MODE only hides the value text, and any other number acts
     * as the default.
     */
    private var viewMode = DEFAULT_VIEW_MODE
    /**
     * While null, rows keep the layout's own text appearances; once set, every row's name and
     * value take the style's title and value appearances.
     */
    private var style: ItemStyle? = null

    /** [DEFAULT_VIEW_MODE]: names with their values; [NAMES_VIEW_MODE]: names only. */
    fun setViewMode(mode: Int) {
        viewMode = mode
        notifyDataSetChanged()
    }

    fun setItemStyle(style: ItemStyle) {
        this.style = style
        notifyDataSetChanged()
    }

    init {
        setViewHolderFactory(object : ItemFactory<FilterOption, Holder> {
            override fun createView(parent: ViewGroup): View = LayoutInflater.from(parent.context).inflate(R.layout.item_filter_option, parent, false)

            override fun createHolder(view: View) = Holder(view)

            override fun bind(holder: Holder, view: View, item: FilterOption, position: Int) {
                // Only the exact string "1" counts as on, so null, "0" or "true" all show the
                // switch off.
                val on = item.value == "1"
                // For a Bool option at "1" the tag's value is "0", and at anything else it is "1";
                // for other types it is the current value, which may be null.
                view.tag = item to if (item.type == FilterOption.Type.Bool) (if (on) "0" else "1") else item.value
                holder.name.text = item.name
                style?.let {
                    TextViewCompat.setTextAppearance(holder.name, it.title)
                    TextViewCompat.setTextAppearance(holder.value, it.value)
                }
                holder.switch.visibility = if (item.type == FilterOption.Type.Bool) View.VISIBLE else View.GONE
                holder.switch.isChecked = on
                // Forwarding the switch's own tap makes it act like a tap on the row, with the
                // same tag.
                holder.switch.setOnClickListener { view.performClick() }
                // Value text shows only for options that are not Bool, and only in the default
                // mode.
                holder.value.visibility = if (item.type == FilterOption.Type.Bool || viewMode == NAMES_VIEW_MODE) View.GONE else View.VISIBLE
                holder.value.text = valueText(view, item)
            }
        })
    }

    private fun valueText(view: View, option: FilterOption): String {
        // A null or empty value shows the not-set text for every type.
        val value = option.value?.takeIf { it.isNotEmpty() } ?: return view.context.getString(R.string.edit_filter_value_not_set)
        if (option.type != FilterOption.Type.Set) return value
        // A Set value is comma-joined item ids: with items "1" A, "2" B and "5" C, the value "5,2"
        // gives "B, C". The names follow the order of option.items, ids not among the items are
        // dropped, and so the result can be empty.
        val chosen = value.split(",").toSet()
        return option.items.orEmpty().filter { it.id in chosen }.joinToString(", ") { it.name }
    }

    companion object {
        const val DEFAULT_VIEW_MODE = 0
        const val NAMES_VIEW_MODE = 1
    }
}
