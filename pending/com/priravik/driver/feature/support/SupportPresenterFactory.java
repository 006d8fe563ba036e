/*
 * Creates the SupportPresenter on demand for the activity's Lazy. It keeps the component
 * callbacks, qualifier, scope and parameter supplier given at construction, and when invoked it
 * passes them together with the SupportPresenter class to the injection helpers.
 */
package com.priravik.driver.feature.support;

import android.content.ComponentCallbacks;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import q.a.b.e.g;

public final class SupportPresenterFactory extends Lambda implements Function0 {
   final ComponentCallbacks $this_inject;
   final Function0 parameters;
   final String qualifier;
   final q.a.b.i.b scope;

   public SupportPresenterFactory(ComponentCallbacks callbacks, String qualifier, q.a.b.i.b scope, Function0 parameters) {
      super(0);
      this.$this_inject = callbacks;
      this.qualifier = qualifier;
      this.scope = scope;
      this.parameters = parameters;
   }

   @Override
   public final Object invoke() {
      ComponentCallbacks callbacks = this.$this_inject;
      String name = this.qualifier;
      q.a.b.i.b scopeValue = this.scope;
      Function0 params = this.parameters;
      // The result comes back as a plain Object; getPresenter in the activity casts it to
      // SupportPresenter.
      return q.a.b.e.f.k(q.a.a.a.a.a.a(callbacks).d(), new g(name, Reflection.getOrCreateKotlinClass(SupportPresenter.class), scopeValue, params), null, 2, null);
   }
}
