/*
 * Resolves a PhotoReviewPresenter from the Koin container that belongs to the stored component.
 * The constructor captures the component, qualifier and parameter supplier, and LazyKt.lazy calls
 * invoke once, on first access. invoke looks up Koin for the stored ComponentCallbacks and
 * requests the presenter type with those values.
 */
package com.priravik.driver.feature.photoreview;

import android.content.ComponentCallbacks;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import org.koin.android.ext.android.ComponentCallbackExtKt;
import org.koin.core.qualifier.Qualifier;

public final class PhotoReviewListActivityResolver extends Lambda implements Function0 {
    final ComponentCallbacks callbacks;
    final String scopeId;
    final Qualifier qualifier;
    final Function0 parameters;

    public PhotoReviewListActivityResolver(ComponentCallbacks componentCallbacks, String str, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.callbacks = componentCallbacks;
        this.scopeId = str;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        ComponentCallbacks componentCallbacks = this.callbacks;
        String str = this.scopeId;
        Qualifier qualifierValue = this.qualifier;
        Function0 parametersValue = this.parameters;
        // A null qualifier selects the unqualified definition, and Koin invokes the parameter
        // supplier while it builds the presenter.
        return ComponentCallbackExtKt.getKoin(componentCallbacks).get(JvmClassMappingKt.getKotlinClass(PhotoReviewPresenter.class), qualifierValue, parametersValue);
    }
}
