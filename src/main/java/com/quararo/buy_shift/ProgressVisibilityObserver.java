/*
 * Shows the progress view while a Boolean is true and hides it (GONE) when false.
 * ShiftListActivity connects it to the view model's busy state next to the toolbar.
 */
package com.quararo.buy_shift;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ProgressVisibilityObserver extends Lambda implements Function1 {
    final View vProgress;

    ProgressVisibilityObserver(View progressView) {
        super(1);
        this.vProgress = progressView;
    }

    public final void applyVisibility(Boolean visible) {
        // The view and the value are both checked for null before use, so a progress view missing
        // from the layout fails here with a named message.
        Intrinsics.checkNotNullExpressionValue(this.vProgress, "vProgress");
        Intrinsics.checkNotNullExpressionValue(visible, "visible");
        this.vProgress.setVisibility(visible.booleanValue() ? 0 : 8);
    }

    @Override
    public Object invoke(Object value) {
        applyVisibility((Boolean) value);
        return Unit.INSTANCE;
    }
}
