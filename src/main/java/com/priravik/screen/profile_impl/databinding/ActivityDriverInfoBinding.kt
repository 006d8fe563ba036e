/*
 * Wraps the driver info layout's root and its list. bind wraps an inflated view, and inflate
 * inflates the layout and then passes it to bind.
 */
package com.priravik.screen.profile_impl.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.priravik.screen.profile_impl.R

/** The views of R.layout.activity_driver_info that the profile screen uses. */
class ActivityDriverInfoBinding private constructor(
    val root: View,
    @JvmField val rvItems: androidx.recyclerview.widget.RecyclerView,
) {
    companion object {
        @JvmStatic
        fun bind(root: View) = ActivityDriverInfoBinding(root, root.findViewById(R.id.rvItems))

        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) = bind(inflater.inflate(R.layout.activity_driver_info, parent, attach))
    }
}
