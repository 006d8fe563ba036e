/*
 * When invoked, fetches an OnlineMapsViewModel from Koin's global container using the stored
 * qualifier and parameter supplier. OnlineMapsFragment wraps it in a Lazy, so this runs once per
 * fragment, on first access.
 */
package com.priravik.driver.feature.citymaps.online;

import android.content.ComponentCallbacks;

import com.priravik.driver.settings.maps.online.OnlineMapsViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import org.koin.core.qualifier.Qualifier;
import org.koin.java.KoinJavaComponent;

/* Lazily resolves the online maps view model from the dependency container. */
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
        // Whether repeated calls share one instance depends on how the container defines the view
        // model.
        return KoinJavaComponent.get(OnlineMapsViewModel.class, $qualifier, $viewModelParameters);
    }
}
