/*
 * Shows the message TextView when a Boolean is true (VISIBLE, 0) and hides it when false (GONE,
 * 8). ShiftListActivity drives it from the view model's retry-visible value, not from the message
 * text itself.
 */
package com.quararo.buy_shift;

import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class MessageVisibilityObserver extends Lambda implements Function1 {
    final TextView tvMessage;

    MessageVisibilityObserver(TextView messageView) {
        super(1);
        this.tvMessage = messageView;
    }

    public final void applyVisibility(Boolean visible) {
        Intrinsics.checkNotNullExpressionValue(this.tvMessage, "tvMessage");
        Intrinsics.checkNotNullExpressionValue(visible, "visible");
        this.tvMessage.setVisibility(visible.booleanValue() ? 0 : 8);
    }

    @Override
    public Object invoke(Object value) {
        applyVisibility((Boolean) value);
        return Unit.INSTANCE;
    }
}
