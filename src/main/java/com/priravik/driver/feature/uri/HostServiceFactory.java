/*
 * Supplies the HostRepository for HostHandler's lazy field. Lazy calls invoke on first access, and
 * invoke asks the Koin container of the given Android component for a HostRepository using the
 * stored qualifier and parameter supplier.
 */
package com.priravik.driver.feature.uri;

import android.content.ComponentCallbacks;

import com.priravik.driver.data.repository.HostRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.android.ext.android.ComponentCallbackExtKt;
import org.koin.core.parameter.ParametersHolder;
import org.koin.core.qualifier.Qualifier;

public final class HostServiceFactory extends Lambda implements Function0 {

    /**
     * The Android component, such as an Activity, whose Koin instance is used for the lookup.
     */
    final ComponentCallbacks componentCallbacks;
    final String name;
    final Qualifier qualifier;
    final Function0<ParametersHolder> parameters;

    public HostServiceFactory(ComponentCallbacks componentCallbacks, String name, Qualifier qualifier, Function0<ParametersHolder> parameters) {
        super(0);
        this.componentCallbacks = componentCallbacks;
        this.name = name;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        ComponentCallbacks callbacks = this.componentCallbacks;
        String key = this.name;
        Qualifier definitionQualifier = this.qualifier;
        Function0<ParametersHolder> definitionParameters = this.parameters;
        // Resolves by class. A null qualifier selects the unqualified definition, and the
        // parameter supplier is handed to Koin to call.
        return ComponentCallbackExtKt.getKoin(callbacks).get(Reflection.getOrCreateKotlinClass(HostRepository.class), definitionQualifier, definitionParameters);
    }
}
