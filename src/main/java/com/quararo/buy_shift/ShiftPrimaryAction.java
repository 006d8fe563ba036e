/*
 * Runs when the swap confirmation is accepted and passes the shift captured when the dialog was
 * built to the view model's confirmActivateShift.
 */
package com.quararo.buy_shift;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import model.Shift;

final class ShiftPrimaryAction extends Lambda implements Function0 {
    final Shift shift;
    final ShiftListActivity activity;

    ShiftPrimaryAction(ShiftListActivity activity, Shift shift) {
        super(0);
        this.activity = activity;
        this.shift = shift;
    }

    public final void confirmShift() {
        // The view model is looked up at click time through the static accessor, because
        // getViewModel is private to the activity.
        ShiftListViewModel viewModel = ShiftListActivity.getViewModelFrom(this.activity);
        Intrinsics.checkNotNullExpressionValue(this.shift, "shift");
        viewModel.confirmActivateShift(this.shift);
    }

    @Override
    public Object invoke() {
        confirmShift();
        return Unit.INSTANCE;
    }
}
