/*
 * Supplies the CreationExtras that ViewModelLazy uses when it creates a view model. The optional
 * producer is asked first, and the activity's default creation extras are the fallback.
 */
package com.quararo.buy_shift;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CreationExtrasProvider extends Lambda<CreationExtras> implements Function0<CreationExtras> {
    final Function0 extrasProducer;
    final ComponentActivity activity;

    public CreationExtrasProvider(Function0 function0, ComponentActivity componentActivity) {
        super(0);
        this.extrasProducer = function0;
        this.activity = componentActivity;
    }

    @Override
    public final CreationExtras invoke() {
        CreationExtras invoke;
        Function0 function0 = this.extrasProducer;
        // A null producer and a producer that returns null both fall through to the defaults.
        // ShiftListActivity passes null, so it gets the activity defaults.
        if (function0 != null && (invoke = (CreationExtras) function0.invoke()) != null) {
            return invoke;
        }
        CreationExtras defaults = this.activity.getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullExpressionValue(defaults, "this.defaultViewModelCreationExtras");
        return defaults;
    }
}
