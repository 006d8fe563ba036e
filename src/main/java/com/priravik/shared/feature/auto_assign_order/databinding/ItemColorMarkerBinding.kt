/*
 * Holds a colour marker row's two views, found by id once; the Jvm annotations give Java callers
 * direct fields and a static bind.
 */
package com.priravik.shared.feature.auto_assign_order.databinding

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.priravik.shared.feature.auto_assign_order.R

/** The views of item_color_marker. */
class ItemColorMarkerBinding private constructor(val root: View) {
    @JvmField val ivMarkerColor: AppCompatImageView = root.findViewById(R.id.ivMarkerColor)
    @JvmField val ivSelectedMarker: View = root.findViewById(R.id.ivSelectedMarker)

    companion object {
        @JvmStatic
        fun bind(view: View) = ItemColorMarkerBinding(view)
    }
}
