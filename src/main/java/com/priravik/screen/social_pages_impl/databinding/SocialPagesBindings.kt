/*
 * Bindings for the social pages screen: the activity's list, a card row with an icon and a title,
 * and a text-only row. Each binding looks its views up once. The item roots are cast to their
 * Material view types, so each layout's root element must be of that type.
 */
package com.priravik.screen.social_pages_impl.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView
import com.priravik.screen.social_pages_impl.R

/** The views of activity_social_pages: the list. */
class ActivitySocialPagesBinding private constructor(val root: View, @JvmField val recyclerView: RecyclerView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySocialPagesBinding {
            // Inflated with no parent, so the root gets no layout params from a parent until it is
            // placed.
            val root = inflater.inflate(R.layout.activity_social_pages, null, false)
            return ActivitySocialPagesBinding(root, root.findViewById(R.id.recyclerView))
        }
    }
}

/** The views of item_card: a page's card with its icon and title. */
class ItemCardBinding private constructor(val root: MaterialCardView, @JvmField val ivIcon: ShapeableImageView, @JvmField val tvTitle: TextView) {
    companion object {
        /**
         * Throws ClassCastException when the root of item_card is not a MaterialCardView.
         */
        @JvmStatic
        fun bind(view: View) = ItemCardBinding(view as MaterialCardView, view.findViewById(R.id.ivIcon), view.findViewById(R.id.tvTitle))

        /**
         * Inflates and then binds. Passing true for attach adds the card to parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = bind(inflater.inflate(R.layout.item_card, parent, attach))
    }
}

/** The view of item_text: the title text. */
class ItemTextBinding private constructor(val root: MaterialTextView) {
    companion object {
        /**
         * The row's root is itself the title view, so no id lookup is needed.
         */
        @JvmStatic
        fun bind(view: View) = ItemTextBinding(view as MaterialTextView)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = bind(inflater.inflate(R.layout.item_text, parent, attach))
    }
}
