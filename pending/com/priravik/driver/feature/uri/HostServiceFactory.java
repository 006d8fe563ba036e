package com.priravik.driver.feature.uri;

import android.content.ComponentCallbacks;

import com.priravik.driver.data.repository.HostRepository;

import n.a0.d.a0;
import n.a0.d.n_2;

import q.a.b.e.f;
import q.a.b.e.g;

public final class HostServiceFactory extends n_2 implements n.a0.c.a {

    final ComponentCallbacks componentCallbacks;
    final String name;
    final q.a.b.i.b qualifier;
    final n.a0.c.a parameters;

    public HostServiceFactory(ComponentCallbacks componentCallbacks, String name, q.a.b.i.b qualifier, n.a0.c.a parameters) {
        super(0);
        this.componentCallbacks = componentCallbacks;
        this.name = name;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object a() {
        ComponentCallbacks callbacks = this.componentCallbacks;
        String key = this.name;
        q.a.b.i.b definitionQualifier = this.qualifier;
        n.a0.c.a definitionParameters = this.parameters;
        return f.k(q.a.a.a.a.a.a(callbacks).d(), new g(key, a0.b(HostRepository.class), definitionQualifier, definitionParameters), null, 2, null);
    }
}
