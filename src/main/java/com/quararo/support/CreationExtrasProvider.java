/*
 * Supplies the CreationExtras that a ViewModelLazy uses when it builds a view model. It takes them
 * from an optional producer function, and otherwise from the activity's defaults.
 */
package com.quararo.support;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CreationExtrasProvider extends Lambda<CreationExtras> implements Function0<CreationExtras> {
    final Function0 extrasProducer;
    final ComponentActivity activity;

    public CreationExtrasProvider(
            Function0 extrasProducer,
            ComponentActivity componentActivity
    ) {
        // super(0) tells Kotlin's Lambda base that this function takes no arguments.
        super(0);
        this.extrasProducer = extrasProducer;
        this.activity = componentActivity;
    }

    @Override
    public final CreationExtras invoke() {
        CreationExtras extras;
        Function0 producer = this.extrasProducer;
        // Falls back to the activity's extras when no producer is given or it yields none
        if (producer == null || (extras = (CreationExtras) producer.invoke()) == null) {
            extras = this.activity.getDefaultViewModelCreationExtras();
        }

        return extras;
    }
}
