/*
 * Wraps an info row of the driver profile: its title, icon, subtitle and action image, each found
 * once by id in the row's root.
 */
package com.priravik.screen.profile_impl.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.priravik.screen.profile_impl.R

/** The views of R.layout.item_driver_info that the profile screen uses. */
class ItemDriverInfoBinding private constructor(
    val root: View,
    @JvmField val tvItemTitle: android.widget.TextView,
    @JvmField val ivItemIcon: android.widget.ImageView,
    @JvmField val tvItemSubtitle: android.widget.TextView,
    @JvmField val ivItemAction: android.widget.ImageView,
) {
    companion object {
        /**
         * bind looks the four views up inside root only, and keeps root itself as the row.
         */
        @JvmStatic
        fun bind(root: View) = ItemDriverInfoBinding(root, root.findViewById(R.id.tvItemTitle),  root.findViewById(R.id.ivItemIcon),  root.findViewById(R.id.tvItemSubtitle),  root.findViewById(R.id.ivItemAction))

        /**
         * The row is added to parent only when attach is true; otherwise parent only supplies the
         * layout params.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) = bind(inflater.inflate(R.layout.item_driver_info, parent, attach))
    }
}
