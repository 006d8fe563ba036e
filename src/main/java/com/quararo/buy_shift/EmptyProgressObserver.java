/*
 * Shows or hides one view from a Boolean: true sets VISIBLE (0) and false sets GONE (8).
 * ShiftListActivity wraps it in FunctionObserver and feeds it the loading state.
 */
package com.quararo.buy_shift;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class EmptyProgressObserver extends Lambda implements Function1 {
    final View vEmptyProgress;

    EmptyProgressObserver(View view) {
        super(1);
        this.vEmptyProgress = view;
    }

    public final void applyVisibility(Boolean visible) {
        Intrinsics.checkNotNullExpressionValue(this.vEmptyProgress, "vEmptyProgress");
        Intrinsics.checkNotNullExpressionValue(visible, "visible");
        this.vEmptyProgress.setVisibility(visible.booleanValue() ? 0 : 8);
    }

    @Override
    public Object invoke(Object value) {
        // The cast assumes that the observed value is a Boolean. A null value fails the not-null
        // check in applyVisibility.
        applyVisibility((Boolean) value);
        return Unit.INSTANCE;
    }
}
