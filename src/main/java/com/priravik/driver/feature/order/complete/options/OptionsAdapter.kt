/*
 * Lists the order's completion options, each as a row with its name and a decimal number field,
 * and writes the driver's typing straight back into the option objects. Only the first
 * editableCount rows are enabled, and getOptionValues reads back those same leading options, so
 * the editable options must come first in the list.
 */
package com.priravik.driver.feature.order.complete.options

import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.domain.model.order.complete.CompleteOrderOption

/** Makes an option's row: its name and a number field (read-only for a fixed option). */
object OptionsItemFactory {
    fun create(parent: ViewGroup): LinearLayout = LinearLayout(parent.context).apply {
        orientation = LinearLayout.HORIZONTAL
        addView(TextView(context), LinearLayout.LayoutParams(0, -2, 1f))
        // -2 is WRAP_CONTENT, so the field is as wide as its text, and the name, with width 0 and
        // weight 1, fills the rest of the row.
        addView(EditText(context).apply { inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL }, LinearLayout.LayoutParams(-2, -2))
    }
}

/** The order's options at completion: the first [getEditableCount] take the driver's values. */
class OptionsAdapter : RecyclerView.Adapter<OptionsAdapter.Holder>() {
    class Holder(val row: LinearLayout) : RecyclerView.ViewHolder(row) {
        val name = row.getChildAt(0) as TextView
        val value = row.getChildAt(1) as EditText
        var option: CompleteOrderOption? = null

        init {
            // The watcher is added once per holder and writes to whichever option the holder is
            // bound to at that moment.
            value.doAfterTextChanged { text -> option?.value = text?.toString() }
        }
    }

    private var items: MutableList<CompleteOrderOption>? = null
    private var editableCount = 0
    private var factory: OptionsItemFactory = OptionsItemFactory

    fun setItemFactory(factory: OptionsItemFactory) {
        this.factory = factory
    }

    fun setEditableCount(count: Int) {
        editableCount = count
    }

    fun getEditableCount() = editableCount

    fun setItems(items: MutableList<CompleteOrderOption>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun getItems(): List<CompleteOrderOption>? = items

    /** The editable options' values by code. */
    fun getOptionValues(): Map<String, String?> = items.orEmpty().take(editableCount).associate { it.code to it.value }

    override fun getItemCount() = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(factory.create(parent))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val option = items!![position]
        // Unbinding first means the setText below fires the watcher with no option, so a recycled
        // row's text is never written into this option.
        holder.option = null
        // Blank parts are dropped: "Waiting" with dimension "min" reads "Waiting, min", and with a
        // blank dimension just "Waiting".
        holder.name.text = listOf(option.name, option.dimension).filter { it.isNotBlank() }.joinToString(", ")
        holder.value.setText(option.value)
        holder.value.isEnabled = position < editableCount
        holder.option = option
    }
}
