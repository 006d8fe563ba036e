/*
 * Builds the view holder for a card row. It inflates the card layout against the RecyclerView
 * parent without attaching it, then wraps the root card view in a DelegateViewHolder.
 * SocialPagesActivity registers INSTANCE as the holder factory for CardItem rows, and bindCardItem
 * later fills that holder's itemView with the item's data.
 */
package com.quararo.social_pages;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.material.card.MaterialCardView;

import delegates.DelegateViewHolder;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.priravik.screen.social_pages_impl.databinding.ItemCardBinding;

/**
 * Creates view holders for clickable social page cards.
 */
final class CardItemFactory extends Lambda<DelegateViewHolder<ListItem.CardItem>>
        implements Function2<LayoutInflater, ViewGroup, DelegateViewHolder<ListItem.CardItem>> {
    public static final CardItemFactory INSTANCE = new CardItemFactory();

    CardItemFactory() {
        super(2);
    }

    @Override
    public final DelegateViewHolder<ListItem.CardItem> invoke(
            LayoutInflater inflater,
            ViewGroup parent
    ) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Passing the parent lets its layout params apply to the new view; false leaves the
        // attaching to the RecyclerView, which would otherwise receive the view twice.
        ItemCardBinding itemBinding = ItemCardBinding.inflate(inflater, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemBinding, "inflate(inflater, parent, false)");
        MaterialCardView view = itemBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(view, "itemBinding.root");
        return new DelegateViewHolder<>(view);
    }
}
