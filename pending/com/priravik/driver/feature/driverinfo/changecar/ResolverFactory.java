package com.priravik.driver.feature.driverinfo.changecar;

import android.content.ComponentCallbacks;

import n.a0.c.a;
import n.a0.d.a0;
import n.a0.d.n_2;

import q.a.b.e.f;
import q.a.b.e.g;
import q.a.b.i.b;

/* Lazily resolves the change car presenter from the dependency container. */
public final class ResolverFactory extends n_2 implements a {
    final b $qualifier;
    final ComponentCallbacks $receiver;
    final a $viewModelParameters;
    final String $viewModelTag;

    /**
     * Holds the lookup inputs. Nothing is resolved until a() is called.
     */
    public ResolverFactory(ComponentCallbacks callbacks, String tag, b qualifier, a parameters) {
        super(0);
        this.$receiver = callbacks;
        this.$viewModelTag = tag;
        this.$qualifier = qualifier;
        this.$viewModelParameters = parameters;
    }

    @Override
    public final Object a() {
        // Each call asks the container tied to $receiver for a ChangeCarPresenter, using the
        // stored tag, qualifier and parameters.
        return f.k(q.a.a.a.a.a.a($receiver).d(), new g($viewModelTag, a0.b(ChangeCarPresenter.class), $qualifier, $viewModelParameters), null, 2, null);
    }
}
