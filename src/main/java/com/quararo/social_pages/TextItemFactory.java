/*
 * Builds the view holder for a text row. It inflates the text layout against the RecyclerView
 * parent without attaching it, then wraps the root text view in a DelegateViewHolder.
 * SocialPagesActivity registers INSTANCE as the factory for TextItem rows, and bindTextItem later
 * writes each item's text onto that holder's itemView.
 */
package com.quararo.social_pages;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.material.textview.MaterialTextView;

import delegates.DelegateViewHolder;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.priravik.screen.social_pages_impl.databinding.ItemTextBinding;

/**
 * Creates view holders for text-only social page items.
 */
final class TextItemFactory extends Lambda<DelegateViewHolder<ListItem.TextItem>>
        implements Function2<LayoutInflater, ViewGroup, DelegateViewHolder<ListItem.TextItem>> {
    public static final TextItemFactory INSTANCE = new TextItemFactory();

    TextItemFactory() {
        super(2);
    }

    @Override
    public final DelegateViewHolder<ListItem.TextItem> invoke(
            LayoutInflater inflater,
            ViewGroup parent
    ) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Intrinsics.checkNotNullParameter(parent, "parent");
        // The parent supplies layout params for the new view, while false leaves the attaching to
        // the RecyclerView, which adds holder views itself.
        ItemTextBinding itemBinding = ItemTextBinding.inflate(inflater, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemBinding, "inflate(inflater, parent, false)");
        MaterialTextView view = itemBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(view, "itemBinding.root");
        return new DelegateViewHolder<>(view);
    }
}
