/*
 * Binds car photo reviews into a recycler list with one framework two-line row per review. Row
 * inflates its own layout from the parent, binding fills both texts, and each tap goes to whatever
 * listener is set when the tap happens.
 */
package com.priravik.driver.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.model.AutoReview

/** The car photo reviews: a row each with its title and its state (or the reviewer's remark); a tap goes to the click listener. */
class ReviewsAdapter(private val context: Context, @JvmField val items: MutableList<AutoReview>) : RecyclerView.Adapter<ReviewsAdapter.Row>() {
    fun interface ReviewClickListener {
        fun onReviewClick(review: AutoReview)
    }

    class Row(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    /**
     * Null until set; taps are then ignored.
     */
    private var listener: ReviewClickListener? = null

    fun setReviewClickListener(listener: ReviewClickListener?) {
        this.listener = listener
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Row(parent)

    override fun onBindViewHolder(row: Row, position: Int) {
        val review = items[position]
        row.itemView.findViewById<TextView>(android.R.id.text1).text = review.title
        // A null or empty remark falls back to the status, so a review with remark "" and status
        // "new" shows "new".
        row.itemView.findViewById<TextView>(android.R.id.text2).text = review.message?.takeIf { it.isNotEmpty() } ?: review.status
        // The listener field is read at tap time, not at bind time, so setting it later still
        // reaches rows already on screen.
        row.itemView.setOnClickListener { listener?.onReviewClick(review) }
    }
}
