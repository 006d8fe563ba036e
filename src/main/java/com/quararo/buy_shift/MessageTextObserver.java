/*
 * Sets a TextView's text from a string resource id that arrives as an Integer, resolved through
 * the activity. ShiftListActivity feeds it the empty-list message.
 */
package com.quararo.buy_shift;

import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class MessageTextObserver extends Lambda implements Function1 {
    final ShiftListActivity activity;
    final TextView tvMessage;

    MessageTextObserver(TextView messageView, ShiftListActivity activity) {
        super(1);
        this.tvMessage = messageView;
        this.activity = activity;
    }

    public final void applyMessage(Integer messageRes) {
        Intrinsics.checkNotNullExpressionValue(messageRes, "messageId");
        // The value must be a valid string resource id, or getString throws. A null value fails
        // the check above first.
        this.tvMessage.setText(this.activity.getString(messageRes.intValue()));
    }

    @Override
    public Object invoke(Object value) {
        applyMessage((Integer) value);
        return Unit.INSTANCE;
    }
}
