/*
 * Adapts the fragment's news handler to a Kotlin `Function1` for `StoreBindings.bind`. The generic
 * `invoke` casts the argument to `EditNumberOptionNews`, and the typed `invoke` passes it with the
 * receiver fragment to the static `handleNews` bridge.
 */
package com.priravik.shared.feature.auto_assign_order.edit.edit_number_option.ui;

import com.priravik.shared.feature.auto_assign_order.edit.edit_number_option.presentation.EditNumberOptionNews;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

final class HandleNewsFunction extends FunctionReferenceImpl implements Function1 {
    HandleNewsFunction(Object obj) {
        super(1, obj, EditNumberOptionFragment.class, "handleNews", "handleNews(Lcom/priravik/shared/feature/auto_assign_order/edit/edit_number_option/presentation/EditNumberOptionNews;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        // A non-news argument fails here with `ClassCastException`.
        invoke((EditNumberOptionNews) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(EditNumberOptionNews news) {
        Intrinsics.checkNotNullParameter(news, "p0");
        EditNumberOptionFragment.handleNews((EditNumberOptionFragment) this.receiver, news);
    }
}
