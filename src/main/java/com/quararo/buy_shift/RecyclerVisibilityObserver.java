/*
 * Shows the shift list's RecyclerView when a Boolean is true and removes it from layout (GONE)
 * when false. ShiftListActivity drives it from whether the view model has shifts.
 */
package com.quararo.buy_shift;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class RecyclerVisibilityObserver extends Lambda implements Function1 {
    final RecyclerView rvShifts;

    RecyclerVisibilityObserver(RecyclerView view) {
        super(1);
        this.rvShifts = view;
    }

    public final void applyVisibility(Boolean visible) {
        Intrinsics.checkNotNullExpressionValue(this.rvShifts, "rvShifts");
        Intrinsics.checkNotNullExpressionValue(visible, "visible");
        // GONE is used rather than INVISIBLE, so the hidden list takes no space and the
        // empty-state views can fill the screen.
        this.rvShifts.setVisibility(visible.booleanValue() ? 0 : 8);
    }

    @Override
    public Object invoke(Object value) {
        applyVisibility((Boolean) value);
        return Unit.INSTANCE;
    }
}
