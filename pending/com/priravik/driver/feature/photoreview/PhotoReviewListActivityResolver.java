package com.priravik.driver.feature.photoreview;

import android.content.ComponentCallbacks;

import n.a0.d.a0;
import n.a0.d.n_2;

import q.a.b.e.f;
import q.a.b.e.g;

/**
 * Resolves PhotoReviewPresenter from the stored scope id, qualifier and parameters. Each call to
 * a() resolves again, so callers keep the result instead of calling it twice.
 */
public final class PhotoReviewListActivityResolver extends n_2 implements n.a0.c.a {
    final ComponentCallbacks callbacks;
    final String scopeId;
    final q.a.b.i.b qualifier;
    final n.a0.c.a parameters;

    public PhotoReviewListActivityResolver(ComponentCallbacks componentCallbacks, String str, q.a.b.i.b qualifier, n.a0.c.a parameters) {
        super(0);
        this.callbacks = componentCallbacks;
        this.scopeId = str;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object a() {
        ComponentCallbacks componentCallbacks = this.callbacks;
        String str = this.scopeId;
        q.a.b.i.b qualifierValue = this.qualifier;
        n.a0.c.a parametersValue = this.parameters;
        // The scope id is passed even when empty, and the qualifier may be null.
        return f.k(q.a.a.a.a.a.a(componentCallbacks).d(), new g(str, a0.b(PhotoReviewPresenter.class), qualifierValue, parametersValue), null, 2, null);
    }
}
