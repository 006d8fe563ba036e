/*
 * Tells the list diffing whether two shifts are the same item by comparing their ids.
 */
package com.quararo.buy_shift;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import model.Shift;

final class ItemIdComparator extends Lambda<Boolean> implements Function2<Shift, Shift, Boolean> {
    public static final ItemIdComparator INSTANCE = new ItemIdComparator();

    @Override
    public final Boolean invoke(Shift item1, Shift item2) {
        Intrinsics.checkNotNullParameter(item1, "item1");
        Intrinsics.checkNotNullParameter(item2, "item2");
        // Only ids are compared, so a shift whose title or price changed is still matched to its
        // old row.
        return Boolean.valueOf(item1.getId() == item2.getId());
    }

    ItemIdComparator() {
        super(2);
    }
}
