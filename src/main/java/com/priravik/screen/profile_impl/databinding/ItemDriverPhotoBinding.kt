/*
 * Wraps the driver photo row: the photo, the change-photo button and its description, each found
 * once by id under the row's root.
 */
package com.priravik.screen.profile_impl.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.priravik.screen.profile_impl.R

/** The views of R.layout.item_driver_photo that the profile screen uses. */
class ItemDriverPhotoBinding private constructor(
    val root: View,
    @JvmField val ivPhoto: android.widget.ImageView,
    @JvmField val ibChangePhoto: android.widget.ImageButton,
    @JvmField val tvPhotoDescription: android.widget.TextView,
) {
    companion object {
        /**
         * The views are resolved when bind runs, and the binding keeps those instances afterwards.
         */
        @JvmStatic
        fun bind(root: View) = ItemDriverPhotoBinding(root, root.findViewById(R.id.ivPhoto),  root.findViewById(R.id.ibChangePhoto),  root.findViewById(R.id.tvPhotoDescription))

        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) = bind(inflater.inflate(R.layout.item_driver_photo, parent, attach))
    }
}
