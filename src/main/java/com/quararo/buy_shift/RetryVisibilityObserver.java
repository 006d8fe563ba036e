/*
 * Shows the retry button when a Boolean is true and hides it (GONE) when false. ShiftListActivity
 * drives it from the view model's retry-enabled value, so a disabled retry hides the button rather
 * than greying it out.
 */
package com.quararo.buy_shift;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class RetryVisibilityObserver extends Lambda implements Function1 {
    final View bRetry;

    RetryVisibilityObserver(View retryView) {
        super(1);
        this.bRetry = retryView;
    }

    public final void applyVisibility(Boolean visible) {
        Intrinsics.checkNotNullExpressionValue(this.bRetry, "bRetry");
        Intrinsics.checkNotNullExpressionValue(visible, "visible");
        this.bRetry.setVisibility(visible.booleanValue() ? 0 : 8);
    }

    @Override
    public Object invoke(Object value) {
        applyVisibility((Boolean) value);
        return Unit.INSTANCE;
    }
}
