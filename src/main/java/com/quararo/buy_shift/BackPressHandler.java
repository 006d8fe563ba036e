/*
 * Wraps ShiftListActivity.onBackPressed as a no-argument function bound to one activity, so the
 * toolbar can trigger back navigation; each invoke casts the stored receiver and calls it.
 */
package com.quararo.buy_shift;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class BackPressHandler extends FunctionReferenceImpl implements Function0 {
    BackPressHandler(Object receiver) {
        super(0, receiver, ShiftListActivity.class, "onBackPressed", "onBackPressed()V", 0);
    }

    @Override
    public Object invoke() {
        goBack();
        return Unit.INSTANCE;
    }

    public final void goBack() {
        ((ShiftListActivity) this.receiver).onBackPressed();
    }
}
