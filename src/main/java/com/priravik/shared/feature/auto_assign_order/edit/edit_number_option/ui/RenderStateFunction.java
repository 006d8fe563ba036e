/*
 * Adapts the fragment's render method to a Kotlin `Function1` for `StoreBindings.bind`. The
 * generic `invoke` casts the argument to `EditNumberOptionState`, and the typed `invoke` passes it
 * with the receiver fragment to the static `renderState` bridge.
 */
package com.priravik.shared.feature.auto_assign_order.edit.edit_number_option.ui;

import com.priravik.shared.feature.auto_assign_order.edit.edit_number_option.presentation.EditNumberOptionState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

final class RenderStateFunction extends FunctionReferenceImpl implements Function1 {
    RenderStateFunction(Object obj) {
        super(1, obj, EditNumberOptionFragment.class, "render", "render(Lcom/priravik/shared/feature/auto_assign_order/edit/edit_number_option/presentation/EditNumberOptionState;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        // A non-state argument fails here with `ClassCastException`.
        invoke((EditNumberOptionState) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(EditNumberOptionState state) {
        Intrinsics.checkNotNullParameter(state, "p0");
        EditNumberOptionFragment.renderState((EditNumberOptionFragment) this.receiver, state);
    }
}
