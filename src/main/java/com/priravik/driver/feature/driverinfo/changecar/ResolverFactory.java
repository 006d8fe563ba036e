/*
 * When invoked, fetches a ChangeCarPresenter from the Koin instance obtained for the stored
 * component. It passes the qualifier and the parameter supplier, which for ChangeCarActivity
 * supplies the activity itself. ChangeCarActivity wraps it in a Lazy, so the lookup runs on first
 * presenter access.
 */
package com.priravik.driver.feature.driverinfo.changecar;

import android.content.ComponentCallbacks;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.android.ext.android.ComponentCallbackExtKt;
import org.koin.core.qualifier.Qualifier;

/* Lazily resolves the change car presenter from the dependency container. */
public final class ResolverFactory extends Lambda implements Function0 {
    final Qualifier $qualifier;
    final ComponentCallbacks $receiver;
    final Function0 $viewModelParameters;
    final String $viewModelTag;

    public ResolverFactory(ComponentCallbacks callbacks, String tag, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.$receiver = callbacks;
        this.$viewModelTag = tag;
        this.$qualifier = qualifier;
        this.$viewModelParameters = parameters;
    }

    @Override
    public final Object invoke() {
        // Reflection turns the Java class into the KClass that Koin's get expects.
        return ComponentCallbackExtKt.getKoin($receiver).get(Reflection.getOrCreateKotlinClass(ChangeCarPresenter.class), $qualifier, $viewModelParameters);
    }
}
