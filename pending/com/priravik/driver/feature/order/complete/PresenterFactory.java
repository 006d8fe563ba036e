package com.priravik.driver.feature.order.complete;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import q.a.b.e.f;
import q.a.b.e.g;

public final class PresenterFactory extends Lambda implements Function0 {
    final q.a.f.a scopeOwner;
    final String qualifierName;
    final q.a.b.i.b parameters;
    final Function0 scopeProvider;

    public PresenterFactory(q.a.f.a scopeOwner, String qualifierName, q.a.b.i.b parameters, Function0 scopeProvider) {
        super(0);
        this.scopeOwner = scopeOwner;
        this.qualifierName = qualifierName;
        this.parameters = parameters;
        this.scopeProvider = scopeProvider;
    }

    /**
     * Each call resolves CompleteOrderPresenter again from the scope owner's container. The lazy
     * wrapper in the activity makes sure this runs only once per activity.
     */
    @Override
    public final Object invoke() {
        q.a.b.b container = q.a.f.b.a(this.scopeOwner);
        String name = this.qualifierName;
        q.a.b.i.b requestParameters = this.parameters;
        Function0 provider = this.scopeProvider;
        return f.k(container.d(), new g(name, Reflection.getOrCreateKotlinClass(CompleteOrderPresenter.class), requestParameters, provider), null, 2, (Object)null);
    }
}
