/*
 * Runs when the buy confirmation is accepted and sends the shift captured with the dialog to the
 * view model's confirmBuyShift.
 */
package com.quararo.buy_shift;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import model.Shift;

final class ShiftSecondaryAction extends Lambda implements Function0 {
    final Shift shift;
    final ShiftListActivity activity;

    ShiftSecondaryAction(ShiftListActivity activity, Shift shift) {
        super(0);
        this.activity = activity;
        this.shift = shift;
    }

    public final void releaseShift() {
        // The view model is looked up at click time. The shift is the one whose title and price
        // the dialog showed, not whatever the list holds now.
        ShiftListViewModel viewModel = ShiftListActivity.getViewModelFrom(this.activity);
        Intrinsics.checkNotNullExpressionValue(this.shift, "shift");
        viewModel.confirmBuyShift(this.shift);
    }

    @Override
    public Object invoke() {
        releaseShift();
        return Unit.INSTANCE;
    }
}
