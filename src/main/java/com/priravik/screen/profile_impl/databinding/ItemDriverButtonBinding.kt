/*
 * Wraps a driver button row's root and title text. inflate inflates the row into an optional
 * parent and passes it to bind.
 */
package com.priravik.screen.profile_impl.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.priravik.screen.profile_impl.R

/** The views of R.layout.item_driver_button that the profile screen uses. */
class ItemDriverButtonBinding private constructor(
    val root: View,
    @JvmField val tvTitle: android.widget.TextView,
) {
    companion object {
        @JvmStatic
        fun bind(root: View) = ItemDriverButtonBinding(root, root.findViewById(R.id.tvTitle))

        /**
         * With the defaults the row is inflated detached, with no parent.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) = bind(inflater.inflate(R.layout.item_driver_button, parent, attach))
    }
}
