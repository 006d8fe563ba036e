package com.priravik.driver.common.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The rows of an actions sheet: each row's title, and what a tap on it does. */
class ActionsAdapter(private val actions: List<Action>) : RecyclerView.Adapter<ActionsAdapter.Holder>() {
    class Action(val id: String, val title: String, val onClick: () -> Unit)

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    /** Runs after a row's action, so the sheet can close. */
    var onActionDone: () -> Unit = {}

    override fun getItemCount() = actions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val action = actions[position]
        holder.view.text = action.title
        holder.view.setOnClickListener(View.OnClickListener {
            onActionDone()
            action.onClick()
        })
    }
}
