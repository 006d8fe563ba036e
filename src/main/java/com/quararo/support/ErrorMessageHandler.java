/*
 * Handles a failure to open an OpenRequest target by showing a message on the support activity. It
 * picks the call error text when the request is a call and the open error text otherwise.
 */
package com.quararo.support;

import actions.OpenRequest;

import extensions.ActivityExt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ErrorMessageHandler extends Lambda<Unit> implements Function1<Throwable, Unit> {
    final OpenRequest request;
    final SupportActivity activity;

    ErrorMessageHandler(OpenRequest request, SupportActivity activity) {
        super(1);
        this.request = request;
        this.activity = activity;
    }

    /**
     * The throwable is ignored, and only the request's kind decides which message is shown.
     */
    public final void showError(Throwable it) {
        ActivityExt.showMessage(this.activity, this.activity.getString(this.request.isCall() ? core.R.string.call_error : core.R.string.open_error));
    }

    @Override
    public Unit invoke(Throwable th) {
        showError(th);
        return Unit.INSTANCE;
    }
}
