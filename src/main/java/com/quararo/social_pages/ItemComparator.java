/*
 * Decides whether two list items stand for the same entry by comparing their ids with null-aware
 * equality. The activity's adapter uses it as its areItemsTheSame check when diffing submitted
 * lists.
 */
package com.quararo.social_pages;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function2;

/**
 * Compares social page items by their identifier.
 */
final class ItemComparator extends Lambda<Boolean> implements Function2<ListItem, ListItem, Boolean> {
    public static final ItemComparator INSTANCE = new ItemComparator();

    ItemComparator() {
        super(2);
    }

    @Override
    public final Boolean invoke(ListItem item1, ListItem item2) {
        Intrinsics.checkNotNullParameter(item1, "item1");
        Intrinsics.checkNotNullParameter(item2, "item2");
        return Intrinsics.areEqual(item1.getId(), item2.getId());
    }
}
