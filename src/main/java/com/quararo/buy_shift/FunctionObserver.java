/*
 * Forwards each value that onChanged receives to the wrapped one-argument Kotlin function.
 */
package com.quararo.buy_shift;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts a Kotlin function to a LiveData observer.
 */
final class FunctionObserver implements Observer, FunctionAdapter {
    private final Function1 function;

    @Override
    public final Function<?> getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final void onChanged(Object p0) {
        this.function.invoke(p0);
    }

    FunctionObserver(Function1 function) {
        // A null function is rejected at construction, so onChanged, equals and hashCode use it
        // without checks.
        Intrinsics.checkNotNullParameter(function, "function");
        this.function = function;
    }

    /**
     * Two adapters are equal when both are observers and adapters wrapping equal functions, so
     * observer identity follows the wrapped function; hashCode hashes the same delegate to stay
     * consistent.
     */
    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof Observer) && (obj instanceof FunctionAdapter)
                ? Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate())
                : false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
