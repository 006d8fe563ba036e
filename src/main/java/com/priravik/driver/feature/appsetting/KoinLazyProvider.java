/*
 * Supplies the font-scale presenter to a Kotlin lazy. Invoking it gets the Koin container bound to
 * the given component and asks that container for a FontScalePresenter, passing the stored
 * qualifier and parameter factory. The wrapping lazy calls invoke once, so the lookup and its
 * parameters happen on first use, not when the provider is built.
 */
package com.priravik.driver.feature.appsetting;

import android.content.ComponentCallbacks;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.android.ext.android.ComponentCallbackExtKt;
import org.koin.core.qualifier.Qualifier;

public final class KoinLazyProvider extends Lambda implements Function0 {
    final ComponentCallbacks componentCallbacks;
    final String name;
    final Qualifier qualifier;
    final Function0 parametersProvider;

    public KoinLazyProvider(ComponentCallbacks componentCallbacks, String name, Qualifier qualifier, Function0 parametersProvider) {
        super(0);
        this.componentCallbacks = componentCallbacks;
        this.name = name;
        this.qualifier = qualifier;
        this.parametersProvider = parametersProvider;
    }

    @Override
    public final Object invoke() {
        return ComponentCallbackExtKt.getKoin(this.componentCallbacks).get(Reflection.getOrCreateKotlinClass(FontScalePresenter.class), this.qualifier, this.parametersProvider);
    }
}
