/*
 * Tells the list decoration whether a shift has no header. The position argument is accepted only
 * to fit the two-argument predicate shape and is ignored.
 */
package com.quararo.buy_shift;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import model.Shift;

final class NoHeaderPredicate extends Lambda implements Function2 {
    public static final NoHeaderPredicate INSTANCE = new NoHeaderPredicate();

    NoHeaderPredicate() {
        super(2);
    }

    public final Boolean hasNoHeader(Shift item, int adapterPos) {
        Intrinsics.checkNotNullParameter(item, "item");

        // A shift whose header is null gives true at any position, and a shift with any header
        // gives false, so the divider predicate in ShiftListActivity holds only for headerless
        // rows.
        return item.getHeader() == null;
    }

    @Override
    public Object invoke(Object item, Object adapterPos) {
        return hasNoHeader((Shift) item, ((Number) adapterPos).intValue());
    }
}
