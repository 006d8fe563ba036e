/*
 * Bindings for the support screen: the activity's question list, inflated with no parent, and a
 * question row whose title, subtitle and arrow are looked up from an inflated row view.
 */
package com.priravik.screen.support_impl.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.priravik.screen.support_impl.R

/** The views of activity_support: the list of questions. */
class ActivitySupportBinding private constructor(val root: View, @JvmField val recyclerView: RecyclerView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySupportBinding {
            // A null parent and false for attach leave the root detached until it is placed.
            val root = inflater.inflate(R.layout.activity_support, null, false)
            return ActivitySupportBinding(root, root.findViewById(R.id.recyclerView))
        }
    }
}

/** The views of item_support: a question's title, its subtitle and the arrow. */
class ItemSupportBinding private constructor(val root: View, @JvmField val title: MaterialTextView, @JvmField val subtitle: MaterialTextView, @JvmField val navigate: View) {
    companion object {
        /**
         * bind does not inflate. It expects a view inflated from item_support, and all three ids
         * must be present under it.
         */
        @JvmStatic
        fun bind(view: View) = ItemSupportBinding(view, view.findViewById(R.id.title), view.findViewById(R.id.subtitle), view.findViewById(R.id.navigate))
    }
}
