/*
 * Decides, for a shift and its adapter position, whether the shift is a headed row after the first
 * position. ShiftListActivity's list decoration uses it for group spacing.
 */
package com.quararo.buy_shift;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import model.Shift;

final class HeaderBelowFirstPredicate extends Lambda implements Function2 {
    public static final HeaderBelowFirstPredicate INSTANCE = new HeaderBelowFirstPredicate();

    HeaderBelowFirstPredicate() {
        super(2);
    }

    public final Boolean hasHeaderBelowFirst(Shift item, int adapterPos) {
        Intrinsics.checkNotNullParameter(item, "item");

        // For example, a headed item at position 0 gives false, the same item at position 3 gives
        // true, and an item with no header gives false at any position.
        return item.getHeader() != null && adapterPos > 0;
    }

    @Override
    public Object invoke(Object item, Object adapterPos) {
        return hasHeaderBelowFirst((Shift) item, ((Number) adapterPos).intValue());
    }
}
