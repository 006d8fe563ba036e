/*
 * Resolves a CompleteOrderPresenter from Koin's global container each time it is invoked, passing
 * whatever the scope provider returns as the one injection parameter. The activity wraps it in a
 * lazy holder, so in practice resolution happens once, on first use.
 */
package com.priravik.driver.feature.order.complete;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.context.GlobalContext;
import org.koin.core.parameter.ParametersHolderKt;

public final class PresenterFactory extends Lambda implements Function0 {
    final Object scopeOwner;
    final String qualifierName;
    final Object parameters;
    final Function0 scopeProvider;

    public PresenterFactory(Object scopeOwner, String qualifierName, Object parameters, Function0 scopeProvider) {
        super(0);
        this.scopeOwner = scopeOwner;
        this.qualifierName = qualifierName;
        this.parameters = parameters;
        this.scopeProvider = scopeProvider;
    }

    @Override
    public final Object invoke() {
        // The presenter gets the scope provider's owner (the screen) as its view.
        Function0 provider = this.scopeProvider;
        // No qualifier is passed to the lookup, and the scope provider is only called when Koin
        // builds the definition's parameters.
        return GlobalContext.INSTANCE.get().get(Reflection.getOrCreateKotlinClass(CompleteOrderPresenter.class), null,
                () -> ParametersHolderKt.parametersOf(provider.invoke()));
    }
}
