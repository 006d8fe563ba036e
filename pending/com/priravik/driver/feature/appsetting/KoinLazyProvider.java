package com.priravik.driver.feature.appsetting;

import android.content.ComponentCallbacks;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import q.a.b.e.f;
import q.a.b.e.g;

/**
 * Always resolves a FontScalePresenter, whatever the caller; the cast in
 * FontScaleActivity.getPresenter depends on this.
 */
public final class KoinLazyProvider extends Lambda implements Function0 {
    final ComponentCallbacks componentCallbacks;
    final String name;
    final q.a.b.i.b qualifier;
    final Function0 parametersProvider;

    /**
     * The name, qualifier and parameter supplier are passed through unchanged to each resolution.
     */
    public KoinLazyProvider(ComponentCallbacks componentCallbacks, String name, q.a.b.i.b qualifier, Function0 parametersProvider) {
        super(0);
        this.componentCallbacks = componentCallbacks;
        this.name = name;
        this.qualifier = qualifier;
        this.parametersProvider = parametersProvider;
    }

    @Override
    public final Object invoke() {
        return f.k(q.a.a.a.a.a.a(this.componentCallbacks).d(), new g(this.name, Reflection.b(FontScalePresenter.class), this.qualifier, this.parametersProvider), null, 2, null);
    }
}
